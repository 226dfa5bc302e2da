// Stand-in for the ad size of the outside ad SDK (com.google.ads): MyActivity only reads the
// size constant BANNER.
package com.google.ads;

public class AdSize {
    /**
     * BANNER here has no dimensions, unlike the SDK's 320x50 banner.
     */
    public static final AdSize BANNER = new AdSize();
}
