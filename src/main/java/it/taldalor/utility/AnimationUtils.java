/*
 * Starts view animations and returns them, already running, so callers can attach listeners or
 * keep a reference. Fades change alpha; the bottom slides move a RelativeLayout child's bottom
 * margin on each frame, so the layout itself shifts rather than just the drawing. Default duration
 * is 250 ms everywhere except the three-argument hideBottom.
 */
package it.taldalor.utility;

import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class AnimationUtils extends android.view.animation.AnimationUtils {

    public static Animation fadeOut(View view) {
        return fadeOut(view, 250);
    }

    public static Animation fadeIn(View view) {
        return fadeIn(view, 250);
    }

    /**
     * On Lollipop and later nothing is done here; older versions get a fade-in from 30% opacity as
     * touch feedback.
     */
    public static void rippleFeedback(View view){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        } else {
            fadeIn(view);
        }
    }

    public static Animation fadeOut(View view, int duration) {

        Animation a = new AlphaAnimation(1.0f, 0.0f);
        a.setInterpolator(new DecelerateInterpolator());
        a.setDuration(duration);
        // Keeps the final alpha after the animation ends; the view stays VISIBLE, so a faded-out
        // view is still laid out.
        a.setFillAfter(true);
        view.startAnimation(a);
        return a;
    }


    public static Animation fadeIn(View view, int duration) {

        // Starts at 0.3 rather than 0, so the view never fully disappears during the fade-in.
        Animation a = new AlphaAnimation(0.3f, 1.0f);
        a.setInterpolator(new DecelerateInterpolator());
        a.setDuration(duration);
        a.setFillAfter(true);
        view.startAnimation(a);
        return a;

    }

    /**
     * The view's layout params must be RelativeLayout.LayoutParams, or the first frame throws
     * ClassCastException.
     */
    public static Animation hideBottom(final View view, final double height, long duration) {


        final double finalMargin = -height;

        Animation a = new Animation() {
            protected void applyTransformation(float interpolatedTime, Transformation t) {


                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();

                // Moves the margin from 0 to -height; with height 200 and interpolatedTime 0.5 it
                // is -100. The value is written into the layout params, so it stays at -height
                // after the animation ends.
                p.bottomMargin = (int) (finalMargin * interpolatedTime);
                view.setLayoutParams(p);
            }
        };
        a.setDuration(duration);
        view.startAnimation(a);
        return a;

    }

    public static Animation hideBottom(final View view, final double height) {
        return hideBottom(view,height,null);
    }

    /**
     * The listener is attached only when events is non-null, and reports only the end of the
     * animation.
     */
    public static Animation hideBottom(final View view, final double height, final AnimationUtilsEvents events) {

        Animation animation = hideBottom(view,height,250);

        if(events != null)
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    events.animationCompleted();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        return animation;
    }

    public static Animation showBottom(final View view, final double height) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();

        final double oldMargin = -height;

        Animation a = new Animation() {
            protected void applyTransformation(float interpolatedTime, Transformation t) {


                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();

                // Moves the margin from -height back to 0; with height 200 and interpolatedTime
                // 0.25 it is -150. Needs RelativeLayout params, as hideBottom does.
                p.bottomMargin = (int) (oldMargin - (oldMargin * interpolatedTime));
                view.setLayoutParams(p);
            }
        };
        a.setDuration(250);
        view.startAnimation(a);
        return a;

    }

    public interface AnimationUtilsEvents{
        public void animationCompleted();
    }


}
