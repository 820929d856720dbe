/*
 * TextView inflated from XML whose typeface DINRound.init sets; CustomCheckBox builds on it.
 */
package it.taldalor.solladex.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TxtFontDinMedi extends TextView {

    public TxtFontDinMedi(Context context, AttributeSet attrs) {
        super(context, attrs);
        DINRound.init(this);
    }

}
