package dws.spotparty.interfaces;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Launcher: opens MainActivity when a user is signed in, otherwise LoginActivity.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean logado = FirebaseAuth.getInstance().getCurrentUser() != null;
        startActivity(new Intent(this, logado ? MainActivity.class : LoginActivity.class));
        finish();
    }
}
