/*
 * Shows a modal dialog whose title and message come from the given string resource ids. Its only
 * button is a cancel button. Because setCancelable(false) is set, the user can't dismiss it with
 * the back key, so that button is the only way to close it.
 */
package fr.belvenix.invaders.managers;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import fr.belvenix.invaders.R;

public class ManagerAlerts {

    public static void cancelConfirmUpgrade(Context context, Integer titleConfirmation, Integer msgConfirmation){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(titleConfirmation);

        alertDialogBuilder.setMessage(msgConfirmation).setCancelable(false)
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The handler does nothing itself; the dialog closes on its own when any
                        // of its buttons is pressed.
                        return;
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
