/*
 * Reads the user record named by the uid extra once and stores it in the static
 * Referencias.convidado, then opens PerfilActivityNV and finishes itself. If the read is
 * cancelled, it shows the database error in a toast and finishes. The profile layout and title bar
 * are shown while the read is pending.
 */
package dws.spotparty.interfaces;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import dws.spotparty.R;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.objetos.Usuario;

public class PerfilActivityPreCarragamento extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil);
        // The uid extra selects the user record, which is read once rather than watched.
        String uid = getIntent().getStringExtra("uid");
        FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-db.example/users/" + uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // PerfilActivityNV reads this static in onCreate, so it must be set before
                // startActivity.
                Referencias.convidado = dataSnapshot.getValue(Usuario.class);
                Intent obj = new Intent(PerfilActivityPreCarragamento.this, PerfilActivityNV.class);
                startActivity(obj);
                // Finishing removes this loading screen from the back stack, so pressing back on
                // the profile skips it.
                PerfilActivityPreCarragamento.this.finish();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(PerfilActivityPreCarragamento.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                PerfilActivityPreCarragamento.this.finish();
            }
        });

        // Runs while the read is still pending, since the callback arrives later on the main
        // thread.
        barra();
    }

    private void barra() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.titulo_cursivo, null);
        TextView mTitleTextView = mCustomView.findViewById(R.id.title);
        mTitleTextView.setText(getResources().getText(R.string.app_name));

        getSupportActionBar().setCustomView(mCustomView);
        getSupportActionBar();
    }

    /**
     * Scales the view with the image_click animation driven by InterpoladorAnimacao(0.2, 20.0).
     */
    public void anim(View v){
        final Animation scale = AnimationUtils.loadAnimation(this, R.anim.image_click);
        InterpoladorAnimacao interpolator = new InterpoladorAnimacao(0.2, 20.0);
        scale.setInterpolator(interpolator);
        v.startAnimation(scale);
    }


}
