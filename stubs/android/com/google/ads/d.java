// Stand-in for the ad request of the outside ad SDK (com.google.ads): MyActivity only creates one
// with no arguments and hands it to AdView.a(d).
package com.google.ads;

public class d {
}
