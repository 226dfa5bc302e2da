// Stand-in for the ad request of the outside ad SDK (com.google.ads): MyActivity only creates one
// with no arguments and hands it to AdView.loadAd(AdRequest).
package com.google.ads;

public class AdRequest {
}
