// Stand-in for the Material UI template's ViewAnimation helper (not served by any registry): only
// the expand and collapse of a view's height that the app calls.
package com.material.components.utils;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class ViewAnimation {

    /** Shows the view and grows it from its current height to its full height. */
    public static void expand(final View v) {
        int width = View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        v.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int start = v.getVisibility() == View.VISIBLE ? v.getHeight() : 0;
        v.setVisibility(View.VISIBLE);
        animate(v, start, v.getMeasuredHeight(), ViewGroup.LayoutParams.WRAP_CONTENT, View.VISIBLE);
    }

    /** Shrinks the view to nothing and hides it. */
    public static void collapse(final View v) {
        animate(v, v.getHeight(), 0, ViewGroup.LayoutParams.WRAP_CONTENT, View.GONE);
    }

    private static void animate(final View v, int from, int to, final int endHeight, final int endVisibility) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(200);
        animator.addUpdateListener(a -> {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.height = a.getAnimatedFraction() < 1 ? (int) a.getAnimatedValue() : endHeight;
            if (a.getAnimatedFraction() == 1) v.setVisibility(endVisibility);
            v.setLayoutParams(params);
        });
        animator.start();
    }
}
