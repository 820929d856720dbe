/*
 * Builds color-state backgrounds and text colors for segmented-style buttons from two color
 * strings. Pressed or checked buttons get a fill in the primary color with text in the lighter
 * color, while the default state inverts this, and a primary-colored stroke stays in every state.
 * The Position value picks which corners are rounded, and setBackgroundView applies both selectors
 * to a TextView.
 */
package it.taldalor.solladex.utility;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.StateSet;
import android.widget.TextView;

import it.taldalor.hydra.R;

public class ButtonSelectorCreator {
    public static void setBackgroundView(Context context, TextView textView, String primaryColorString, String lighterColorHex, Position selectedPosition) {
        // An empty primary color leaves the view untouched.
        if (!"".equals(primaryColorString)) {
            StateListDrawable stateListDrawable = createSelector(context, primaryColorString, lighterColorHex, selectedPosition);
            // setBackground exists from API 16; older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                textView.setBackground(stateListDrawable);
            } else {
                textView.setBackgroundDrawable(stateListDrawable);
            }
            textView.setTextColor(createTextSelector(context, primaryColorString, lighterColorHex));
        }
    }

    /**
     * Falls back to the theme's colorPrimary resource when the string is empty, which matters only
     * when the public create methods are called directly.
     */
    private static int getColor(Context context, String primaryColorString) {
        int color;
        if (!"".equals(primaryColorString)) {
            color = ColorUtility.getColor(primaryColorString);
        } else {
            color = ContextCompat.getColor(context, R.color.colorPrimary);
        }
        return color;
    }

    public static ColorStateList createTextSelector(Context context, String primaryColorString, String lighterColorHex) {
        int color = getColor(context, primaryColorString);
        int lighterColor = ColorUtility.getColorAlpha(lighterColorHex, 1.0F);
        // State lists match the first entry that fits, so the wildcard has to stay last or it
        // would hide the pressed and checked colors.
        int[][] states = new int[][]{new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_checked},
                StateSet.WILD_CARD};
        int[] colors = new int[]{
                lighterColor,
                lighterColor,
                color
        };
        return new ColorStateList(states, colors);
    }


    /**
     * Example: LEFT rounds the top-left and bottom-left corners only; the radii array holds x/y
     * pairs in the order top-left, top-right, bottom-right, bottom-left.
     */
    public static StateListDrawable createSelector(Context context, String primaryColorString, String lighterColorHex, Position selectedPosition) {
        int color = getColor(context, primaryColorString);
        int lighterColor = ColorUtility.getColorAlpha(lighterColorHex, 1.0F);
        StateListDrawable drawable = new StateListDrawable();
        float[] radi = null;
        float radius = context.getResources().getDimension(R.dimen.collection_detail_selector_radius);
        if (selectedPosition == Position.LEFT) {
            radi = new float[]{radius, radius,0,0,0,0,radius,radius};
        } else if (selectedPosition == Position.RIGHT) {
            radi = new float[]{0, 0,radius,radius,radius,radius,0,0};
        } else if (selectedPosition == Position.CENTER) {
            // Null radii, as with CENTER or a null position, leave every corner square.
            radi = null;
        } else if (selectedPosition == Position.ROUNDED) {
            radi = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        }

        // The pressed drawable is filled and stroked in the primary color; the default one is
        // filled lighter and stroked primary.
        GradientDrawable gradientDrawablePressed = getGradientDrawable(context, color, color, radi);
        GradientDrawable gradientDrawable = getGradientDrawable(context, color, lighterColor, radi);
        drawable.addState(new int[]{android.R.attr.state_pressed}, gradientDrawablePressed);
        drawable.addState(new int[]{android.R.attr.state_checked}, gradientDrawablePressed);
        drawable.addState(StateSet.WILD_CARD, gradientDrawable);
        return drawable;

    }

    private static GradientDrawable getGradientDrawable(Context context, int color, int backgroundColor, float[] radi) {
        // The two-color gradient is replaced by the solid fill set in setColor below.
        GradientDrawable rect = new GradientDrawable(GradientDrawable.Orientation.BR_TL,
                new int[]{backgroundColor, backgroundColor});
        rect.setShape(GradientDrawable.RECTANGLE);
        rect.setColor(backgroundColor);
        rect.setCornerRadii(radi);
        // The stroke width comes from a dimension resource converted to whole pixels.
        rect.setStroke(context.getResources().getDimensionPixelOffset(R.dimen.collection_detail_selector_stroke), color);
        return rect;
    }

    public enum Position {LEFT, RIGHT, ROUNDED, CENTER}
}
