// Stand-in for the ad listener interface of the outside ad SDK (com.google.ads), with the five
// methods that com.zenleRa.AdLogListener implements.
package com.google.ads;

public interface c_2 {
    /** An ad was received. */
    void a();

    /** No ad could be received. */
    void b();

    /** The ad presents a full screen. */
    void c();

    /** The full screen is dismissed. */
    void d();

    /** The ad leaves the application. */
    void e();
}
