/*
 * Runs the account-creation form. After checking the network, it requires all four fields to be
 * non-blank and the two password entries to match exactly, then posts email, username and password
 * through ManagerServiceHelper. A 200 reply is handled like a login: the username, token and
 * expiry go to ManagerSharedPreferences and MainActivity replaces this screen. Other statuses are
 * mapped to specific messages through the internal code in the error body, and transport failures
 * show the generic message. The spinner and the error line are the only feedback, shared by the
 * click listener and the callbacks.
 */
package fr.belvenix.invaders.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.belvenix.invaders.R;
import fr.belvenix.invaders.managers.ManagerNetwork;
import fr.belvenix.invaders.managers.ManagerServiceHelper;
import fr.belvenix.invaders.managers.ManagerSharedPreferences;
import fr.belvenix.invaders.requests.RequestSignUp;
import fr.belvenix.invaders.requests.responses.ResponseSignUp;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Activity_SignUp extends AppCompatActivity {

    // Widgets
    TextView FieldEmail;
    TextView FieldUsername;
    TextView FieldPassword;
    /**
     * The emptiness check trims these two fields, but they are compared to each other untrimmed.
     */
    TextView FieldConfirmPassword;
    Button btnSignin;
    /**
     * Hidden until the first submit attempt; afterwards no path hides it, only its text changes.
     */
    TextView mError;
    ProgressBar mProgress;


    @Override
    public void onCreate(Bundle save){
        super.onCreate(save);
        setContentView(R.layout.activity_signup);

        // Null when the theme provides no action bar, in which case the logo setup is skipped.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setLogo(R.mipmap.ic_launcher);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        /* Couleur de la status bar */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar color API exists from API 21; the bar must draw its own background
            // and not be translucent for the color to show.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //noinspection deprecation
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimary));
        }

        // Connect Widgets
        FieldEmail = (TextView) findViewById(R.id.signin_email);
        FieldUsername = (TextView) findViewById(R.id.signin_username);
        FieldPassword = (TextView) findViewById(R.id.signin_password);
        FieldConfirmPassword = (TextView) findViewById(R.id.signin_confirmpaswword);
        mProgress = (ProgressBar) findViewById(R.id.progressBar);
        // SRC_IN tints the spinner's indeterminate drawable white while keeping its shape.
        mProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this,R.color.white), PorterDuff.Mode.SRC_IN);
        mError = (TextView) findViewById(R.id.signin_error);
        btnSignin = (Button) findViewById(R.id.btn_signin);

        // Init affichage
        mProgress.setVisibility(View.GONE);
        mError.setVisibility(View.GONE);

        // ***************************
        //          LISTENERS
        // ***************************

        // ***** CREER COMPTE *****
        btnSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, ManagerNetwork's network page is shown and nothing is sent.
                if(ManagerNetwork.isOnline(Activity_SignUp.this)){
                    // Champs remplis ?
                    if (FieldEmail.getText().toString().trim().length() > 0 && FieldUsername.getText().toString().trim().length() > 0 && FieldPassword.getText().toString().trim().length() > 0 && FieldConfirmPassword.getText().toString().trim().length() > 0){
                        // MdP = confirm mdp ?
                        if (FieldPassword.getText().toString().equals(FieldConfirmPassword.getText().toString())){

                            // Reached only when both entries match character for character: "abc "
                            // and "abc" each pass the trimmed emptiness check but differ here. The
                            // error line then shows the R.string.error text next to the spinner
                            // until a reply replaces it or the screen closes.
                            mError.setText(R.string.error);
                            mError.setVisibility(View.VISIBLE);
                            mProgress.setVisibility(View.VISIBLE);

                            // Sends the untrimmed text of the three fields; the confirm entry is
                            // only used for the local check.
                            RequestSignUp requestSignUp = new RequestSignUp(FieldEmail.getText().toString(),FieldUsername.getText().toString(),FieldPassword.getText().toString());
                            // The callbacks are delivered on the main thread, so they update
                            // widgets directly.
                            ManagerServiceHelper.init().createUser(requestSignUp).enqueue(new Callback<ResponseSignUp>() {
                                @Override
                                public void onResponse(Call<ResponseSignUp> call, Response<ResponseSignUp> response) {
                                    /* CREATION OK */
                                    if (response.code() == 200){
                                        // Only exactly 200 counts as success; any other code takes
                                        // the error branch.
                                        ResponseSignUp responseSignUp = response.body();
                                        // These are the same values Activity_Login writes and its
                                        // startup check reads, so a new account counts as signed
                                        // in on the next launch while the expiry lies ahead.
                                        ManagerSharedPreferences.initValues(getApplicationContext());
                                        ManagerSharedPreferences.setCurrentUsername(getApplicationContext(),FieldUsername.getText().toString());
                                        ManagerSharedPreferences.setToken(getApplicationContext(),responseSignUp.getToken());
                                        ManagerSharedPreferences.setExpires(getApplicationContext(),responseSignUp.getExpires());
                                        // goToMainActivity() finishes this screen. The login screen
                                        // beneath stays on the back stack.
                                        goToMainActivity();

                                    }else{ // SERVER NO: 401, or any other error status
                                        // Empty when the error body cannot be read or has no code,
                                        // which leads to the generic message.
                                        String internalCode = "";
                                        try {
                                            internalCode = ManagerServiceHelper.getInternalCodeError(response.errorBody().string());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // The two already_registered codes say which field
                                        // clashes, invalid_credentials reuses the login screen's
                                        // message, and any other code, the empty string included,
                                        // gets the generic text.
                                        switch (internalCode) {
                                            case "already_registered_email":
                                                mError.setText(getString(R.string.signin_registered_email));
                                                break;
                                            case "already_registered_username":
                                                mError.setText(getString(R.string.signin_registered_username));
                                                break;
                                            case "invalid_credentials":
                                                mError.setText(getString(R.string.login_wrong));
                                                break;
                                            default:
                                                mError.setText(getString(R.string.internalProblem));
                                                break;
                                        }
                                        /* FERMER LOADER */
                                        mProgress.setVisibility(View.GONE);
                                    }

                                }

                                @Override
                                public void onFailure(Call<ResponseSignUp> call, Throwable t) {
                                    /* FERMER LOADER */
                                    mProgress.setVisibility(View.GONE);
                                    // Called when no HTTP reply is received or the reply cannot be
                                    // processed; the error line is already visible, so only its
                                    // text is replaced.
                                    mError.setText(getString(R.string.internalProblem));
                                }
                            });
                        }else{
                            // On a mismatch no request is sent and the spinner is never shown.
                            mError.setText(getString(R.string.signin_error_confirmpassword));
                            mError.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // Any blank or whitespace-only field stops here, before the password
                        // comparison.
                        mError.setText(getString(R.string.error_empty));
                        mError.setVisibility(View.VISIBLE);
                    }

                }else{ // NO NETWORK
                    // No request is sent while offline.
                    ManagerNetwork.showNetworkPage(Activity_SignUp.this);
                }
            }
        });
    }

    /**
     * Unlike Activity_Login.goToActivity, this always finishes the current screen.
     */
    public void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
