/*
 * Shows the sign-in screen, skips straight to MainActivity when a stored token has not yet
 * expired, and otherwise posts the typed username and password through ManagerServiceHelper. A 200
 * reply stores the username, token and expiry in ManagerSharedPreferences and replaces this screen
 * with MainActivity. Any other status becomes a message chosen by the internal error code read
 * from the error body. The sign-up button opens Activity_SignUp on top and keeps this screen on
 * the back stack. The click listeners set up in onCreate and the Retrofit callbacks all share the
 * widget fields below.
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
import fr.belvenix.invaders.requests.RequestLogIn;
import fr.belvenix.invaders.requests.responses.ResponseSignUp;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Activity_Login extends AppCompatActivity {

    // Widgets
    Button btnLogin;
    Button btnSignin;
    /**
     * The listener trims these fields only for its emptiness check; the request sends the
     * untrimmed text, so a password with leading or trailing spaces is sent as typed.
     */
    TextView FieldUsername;
    TextView FieldPassword;
    /**
     * Hidden at start and made visible on the first submit attempt; no path hides it again, later
     * steps only change its text.
     */
    TextView mError;
    ProgressBar mProgress;

    // ***************************
    //          CREATE
    // ***************************

    @Override
    public void onCreate(Bundle save){
        super.onCreate(save);
        setContentView(R.layout.activity_login);

        // Null when the theme provides no action bar, in which case the logo setup is skipped.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setLogo(R.mipmap.ic_launcher);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        /* Couleur de la status bar */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only exists from API 21; the status bar must draw its own
            // background and not be translucent for the color to show.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //noinspection deprecation
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimary));
        }

        // Connect Widgets
        FieldUsername = (TextView) findViewById(R.id.login_username);
        FieldPassword = (TextView) findViewById(R.id.login_password);
        mProgress = (ProgressBar) findViewById(R.id.progressBar);
        // SRC_IN tints the spinner's indeterminate drawable white while keeping its shape.
        mProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this,R.color.white), PorterDuff.Mode.SRC_IN);
        mError = (TextView) findViewById(R.id.login_error);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnSignin = (Button) findViewById(R.id.btn_signin);

        // Init affichage
        mProgress.setVisibility(View.GONE);
        mError.setVisibility(View.GONE);

        // Check si loggé et pas expired
        if ( !ManagerSharedPreferences.getToken(getApplicationContext()).equals("") && ManagerSharedPreferences.getExpires(getApplicationContext()) > (System.currentTimeMillis()/1000)
        ){
            // Expiry is compared in whole seconds: a stored expiry of 5000 against a clock of
            // 4999500 ms gives 4999, which is smaller, so the session counts as valid. onCreate
            // does not return here, so the listeners below are still attached to the finishing
            // screen.
            goToActivity(MainActivity.class,true);
        }

        // ***************************
        //          LISTENERS
        // ***************************

        // ***** CREER COMPTE *****
        btnSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // false keeps the login screen beneath sign-up, so Back returns here.
                goToActivity(Activity_SignUp.class,false);
            }
        });

        // ***** LOG IN *****
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, ManagerNetwork's network page is shown and no request is sent.
                if(ManagerNetwork.isOnline(Activity_Login.this)){

                    // Champs remplis ?
                    if (FieldUsername.getText().toString().trim().length() > 0 && FieldPassword.getText().toString().trim().length() > 0){
                        // The error line shows the R.string.error text next to the spinner while
                        // the call runs; the non-200 and failure paths overwrite it, and the 200
                        // path leaves the screen.
                        mError.setText(R.string.error);
                        mError.setVisibility(View.VISIBLE);
                        mProgress.setVisibility(View.VISIBLE);

                        RequestLogIn requestLogIn = new RequestLogIn(FieldUsername.getText().toString(),FieldPassword.getText().toString());
                        // enqueue runs the call asynchronously; on Android Retrofit delivers
                        // onResponse and onFailure on the main thread, so the callbacks can touch
                        // widgets directly.
                        ManagerServiceHelper.init().loginUser(requestLogIn).enqueue(new Callback<ResponseSignUp>() {
                            @Override
                            public void onResponse(Call<ResponseSignUp> call, Response<ResponseSignUp> response) {
                                /* LOGIN OK */
                                if (response.code() == 200) {
                                    // Only exactly 200 counts as success; any other code,
                                    // including other 2xx codes, takes the error branch.
                                    ResponseSignUp responseSignUp = response.body();
                                    ManagerSharedPreferences.initValues(getApplicationContext());
                                    ManagerSharedPreferences.setCurrentUsername(getApplicationContext(),FieldUsername.getText().toString());
                                    // The token and expiry saved here are what the startup check
                                    // in onCreate reads on the next launch.
                                    ManagerSharedPreferences.setToken(getApplicationContext(),responseSignUp.getToken());
                                    ManagerSharedPreferences.setExpires(getApplicationContext(),responseSignUp.getExpires());
                                    // true finishes the login screen so Back from MainActivity
                                    // does not return here.
                                    goToActivity(MainActivity.class,true);

                                }else{ // SERVER NO: 401, or any other error status
                                    // Stays empty if the error body cannot be read or has no
                                    // code, which falls through to the generic internal-problem
                                    // message.
                                    String internalCode = "";
                                    try {
                                        internalCode = ManagerServiceHelper.getInternalCodeError(response.errorBody().string());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // Only invalid_credentials maps to the wrong-login message;
                                    // every other code goes to default.
                                    switch (internalCode) {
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
                                // processed; the error line is already visible from the submit
                                // step, so only its text changes.
                                mError.setText(getString(R.string.internalProblem));
                            }
                        });
                    }else{
                        // Blank or whitespace-only fields stop here, before any request.
                        mError.setText(getString(R.string.error_empty));
                        mError.setVisibility(View.VISIBLE);
                    }

                }else{ // NO NETWORK
                    ManagerNetwork.showNetworkPage(Activity_Login.this);
                }
            }
        });

    }

    /**
     * Starts the given activity over this one; with finish true this screen is also closed and
     * leaves the back stack.
     */
    public void goToActivity(Class clss,boolean finish) {
        Intent intent = new Intent(this, clss);
        startActivity(intent);
        if (finish) finish();
    }

}
