/*
 * Rotates a view about its own centre over 200 ms: from 0 to -180 degrees when toExpend is true,
 * and from -180 back to 0 when it is false.
 */
package nj.njiot.tempchart.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class AnimationUtils {

    /**
     * 开始模式选择动画
     *
     * @param v        要旋转的控件
     * @param toExpend 向下还是向上旋转
     */
    public static void startModeSelectAnimation(View v, boolean toExpend) {
        RotateAnimation rotateAnim;
        if (toExpend) {
            rotateAnim = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            rotateAnim = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        // Keeps the view at its end angle after the animation, so the next call in the other
        // direction starts where this one stopped.
        rotateAnim.setFillAfter(true);
        rotateAnim.setDuration(200);
        v.startAnimation(rotateAnim);
    }
}
