/*
 * Button inflated from XML that gets its DIN Round typeface from DINRound.init.
 */
package it.taldalor.solladex.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class BtnFontDinMedi extends Button {

    public BtnFontDinMedi(Context context, AttributeSet attrs) {
        super(context, attrs);
        DINRound.init(this);
    }

}
