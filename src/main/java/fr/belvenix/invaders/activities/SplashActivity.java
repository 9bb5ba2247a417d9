package fr.belvenix.invaders.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher. Opens the login screen, which itself skips to MainActivity when a stored token has
 * not expired.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, Activity_Login.class));
        finish();
    }
}
