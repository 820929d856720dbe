/*
 * EditText inflated from XML whose typeface DINRound.init sets to DIN Round medium or bold.
 */
package it.taldalor.solladex.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EtxtFontDinMedi extends EditText {

    public EtxtFontDinMedi(Context context, AttributeSet attrs) {
        super(context, attrs);
        DINRound.init(this);
    }

}
