// Stand-in for the ad size of the outside ad SDK (com.google.ads): MyActivity only reads the
// size constant b.
package com.google.ads;

public class g {
    public static final g b = new g();
}
