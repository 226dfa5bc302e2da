// Stand-in for the outside SDK com.gamegod.touydig, with the two calls MyActivity makes (init in
// onCreate, destroy in onDestroy). It only keeps the activity it was started for.
package com.gamegod;

import android.app.Activity;

public class touydig {
    private static Activity activity;

    public static void init(Activity a) {
        activity = a;
    }

    public static void destroy(Activity a) {
        if (activity == a) {
            activity = null;
        }
    }
}
