/*
 * Builds alert dialogs with the app's dialog style and generic title, leaving show() to the
 * caller. The four shorter overloads resolve string resources and pass null for the listeners they
 * lack, all ending in the four-argument builder below.
 */
package it.taldalor.utility;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import it.taldalor.hydra.R;

public class Alert {

    public static AlertDialog.Builder customAlert(Context ctx, String message){
        return customAlert(ctx,message,null,null);
    }

    public static AlertDialog.Builder customAlert(Context ctx, int message) {
        return customAlert(ctx,ctx.getString(message),null,null);
    }

    public static AlertDialog.Builder customAlert(Context ctx, int message, DialogInterface.OnClickListener onClickListener){
        return customAlert(ctx, ctx.getString(message), onClickListener,null);

    }

    public static AlertDialog.Builder customAlert(Context ctx, String message, DialogInterface.OnClickListener onClickListener){
        return customAlert(ctx, message, onClickListener,null);
    }

    /**
     * A null positive listener still adds the OK button, which then only dismisses the dialog; the
     * Cancel button is added only when a negative listener is given.
     */
    public static AlertDialog.Builder customAlert(Context ctx, String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener negativeOnClickListener){

        AlertDialog.Builder theDialog = new AlertDialog.Builder(ctx, R.style.CustomAlertDialog);
        theDialog.setTitle(R.string.ALERT_TITLE_GENERIC);
        theDialog.setMessage(message);
        theDialog.setPositiveButton(android.R.string.ok,onClickListener);

        if(negativeOnClickListener != null){
            theDialog.setNegativeButton(android.R.string.cancel,negativeOnClickListener);
        }
        // Back press or an outside tap dismisses without calling either listener.
        theDialog.setCancelable(true);
        return theDialog;
    }

}
