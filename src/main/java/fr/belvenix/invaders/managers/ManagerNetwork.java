/*
 * Checks for a network connection and, when there is none, tells the user through a modal dialog
 * whose content depends on the calling screen. On the login and sign-up screens the dialog offers
 * only a button that closes it, so the user can try again. On any other screen its one button
 * restarts the app from the splash screen and finishes the current activity.
 */
package fr.belvenix.invaders.managers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;

import fr.belvenix.invaders.R;
import fr.belvenix.invaders.activities.Activity_Login;
import fr.belvenix.invaders.activities.Activity_SignUp;
import fr.belvenix.invaders.activities.SplashActivity;

public class ManagerNetwork {

    /**
     * Returns false when there is no active network; the null check must come first so isConnected
     * is never called on a missing network.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public static void showNetworkPage(final Activity activity) {
        // Make an AlertDialog to notify the user they are offline
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.txt_network)
                .setCancelable(false);
        if(activity instanceof Activity_Login || activity instanceof Activity_SignUp){
            builder.setMessage(R.string.txt_startNetwork)
                    .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        } else {
            builder.setMessage(R.string.txt_missNetwork)
                    .setNegativeButton(R.string.btn_restart, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent i = new Intent(activity, SplashActivity.class);
                            activity.startActivity(i);
                            // Finishing the current activity keeps the offline screen from staying
                            // on the back stack behind the new splash screen.
                            activity.finish();
                        }
                    });
        }
        AlertDialog alert = builder.create();
        // Showing a dialog for an activity that is already finishing can fail, so the dialog is
        // skipped in that case.
        if(!activity.isFinishing())
            alert.show();
    }
}
