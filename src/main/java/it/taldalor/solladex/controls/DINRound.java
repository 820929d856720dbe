/*
 * Gives text views one of two DIN Round typefaces, loaded from the app assets once and then kept
 * in static fields shared by every caller. init picks the bold face when the view's current
 * typeface has the bold style bit. Otherwise it uses the medium face, including when no typeface
 * is set.
 */
package it.taldalor.solladex.controls;

import android.content.Context;
import android.widget.TextView;

public class DINRound {

    private static android.graphics.Typeface DINRoundProMedi = null;
    private static android.graphics.Typeface DINRoundProBold = null;

    public static void init(TextView txt){

        if (!txt.isInEditMode()) {

            initFont(txt.getContext());

            if (txt.getTypeface() != null) {

                if ((txt.getTypeface().getStyle() & android.graphics.Typeface.BOLD) != 0) {
                    txt.setTypeface(DINRoundProBold);
                } else {
                    txt.setTypeface(DINRoundProMedi);
                }
            }else{

                txt.setTypeface(DINRoundProMedi);
            }
        }
    }

    private static void initFont(Context context){

        if (DINRoundProMedi == null)
            DINRoundProMedi = android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/DINRoundProMedi.OTF");

        if (DINRoundProBold == null)
            DINRoundProBold = android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/DINRoundProBold.OTF");

    }
}
