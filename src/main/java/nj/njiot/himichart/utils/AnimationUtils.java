/*
 * Rotates a view half a turn about its own centre over 200 ms: to -180 degrees when expanding, and
 * back to 0 when collapsing.
 */
package nj.njiot.himichart.utils;

import android.view.View;
import android.view.animation.RotateAnimation;

public class AnimationUtils
{
    public static void startModeSelectAnimation(View iv, boolean expand) {
        RotateAnimation animation;

        if (expand) {
            animation = new RotateAnimation(0f, -180f, RotateAnimation.RELATIVE_TO_SELF,
                            0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        } else {
            animation = new RotateAnimation(-180f, 0f, RotateAnimation.RELATIVE_TO_SELF,
                            0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }
        // Fill-after keeps the view at the end angle; otherwise it would snap back to its start
        // rotation when the animation ends.
        animation.setFillAfter(true);
        animation.setDuration(200);
        iv.startAnimation(animation);
    }
}
