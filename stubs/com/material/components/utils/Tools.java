// Stand-in for the Material UI template's Tools helper (not served by any registry): only the
// arrow rotation that the app calls.
package com.material.components.utils;

import android.view.View;

public class Tools {

    /** Turns the arrow over and says whether it now points up. */
    public static boolean toggleArrow(View view) {
        return toggleArrow(view.getRotation() == 0, view, true);
    }

    public static boolean toggleArrow(boolean show, View view) {
        return toggleArrow(show, view, true);
    }

    /** Points the arrow up (180 degrees) when show, down otherwise; delay animates the turn. */
    public static boolean toggleArrow(boolean show, View view, boolean delay) {
        float rotation = show ? 180 : 0;
        if (delay) {
            view.animate().setDuration(200).rotation(rotation);
        } else {
            view.setRotation(rotation);
        }
        return show;
    }
}
