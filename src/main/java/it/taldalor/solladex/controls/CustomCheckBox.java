/*
 * Text view with the DIN Round font that acts as a checkbox: each click flips its selected state,
 * which isChecked reports, and swaps the left drawable between the plain and the selected checkbox
 * image.
 */
package it.taldalor.solladex.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import it.taldalor.hydra.R;

public class CustomCheckBox extends TxtFontDinMedi implements View.OnClickListener{

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setClickable(true);
        this.setOnClickListener(this);
    }

    public boolean isChecked() {
        return isSelected();
    }

    @Override
    public void onClick(View v) {

        setSelected(!isSelected());

        if (!isSelected()) {

            setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox, 0, 0, 0);
        }else {

            setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
        }
    }


}
