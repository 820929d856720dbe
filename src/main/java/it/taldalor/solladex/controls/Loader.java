/*
 * ImageView that spins as a loading indicator: each constructor starts the loader_rotation
 * animation, set to repeat forever, unless the view is drawn in the layout editor.
 */
package it.taldalor.solladex.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import it.taldalor.hydra.R;
import it.taldalor.utility.AnimationUtils;

public class Loader extends ImageView {

    public Loader(Context context) {
        super(context);

        startAnimation();
    }

    public Loader(Context context, AttributeSet attrs){
        super(context, attrs);

        startAnimation();
    }

    public Loader(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        startAnimation();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    private void startAnimation(){

        if (!isInEditMode()){

            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loader_rotation);
            // Set here in code, so the rotation repeats whatever repeat count the animation
            // resource holds.
            animation.setRepeatCount(Animation.INFINITE);

            startAnimation(animation);
        }
    }
}
