/*
 * Shows a password-reset dialog. Pressing send reads every record under the users node once and
 * checks whether any stored user e-mail equals the typed address; only then does it ask Firebase
 * Authentication to send a reset e-mail. Success hides the input controls and reveals an OK button
 * that closes the dialog. An unknown address, a failed send or a cancelled read all clear the
 * input and reveal the error text. All widgets are locals of onCreateView captured by the
 * listeners, so the fragment keeps no fields.
 */
package dws.spotparty.dialogos;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import dws.spotparty.R;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.objetos.Usuario;

public class DialogoEsqueceuSenha extends DialogFragment {

    /**
     * Takes no arguments; the dialog needs no state passed in before it is shown.
     */
    public static DialogoEsqueceuSenha newInstance() {
        return new DialogoEsqueceuSenha();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.dialogo_esqueceu_senha, container, false);
        final TextView erro, email, txemail;
        final Button enviar, sucesso;

        erro = view.findViewById(R.id.erro);
        email = view.findViewById(R.id.email);
        txemail = view.findViewById(R.id.txemail);
        enviar = view.findViewById(R.id.enviar);
        sucesso = view.findViewById(R.id.ok);

        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        sucesso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FirebaseAuth auth = FirebaseAuth.getInstance();

                // Each click attaches a fresh listener to the whole users node. The listener
                // removes itself after its first callback, so each click performs a single read of
                // every user record.
                final DatabaseReference mref = FirebaseDatabase.getInstance()
                        .getReferenceFromUrl("https://YOUR_FIREBASE_PROJECT.firebaseio.com/users/");
                mref.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        boolean achou = false;

                        // Only send the reset e-mail if a registered user has this address
                        for (DataSnapshot snapshot2 : snapshot.getChildren()) {
                            Usuario usuario = snapshot2.getValue(Usuario.class);
                            // The match uses exact String.equals, so addresses that differ only in
                            // letter case or surrounding spaces don't match. Every child is
                            // expected to deserialize to a Usuario with a non-null e-mail.
                            if (usuario.getUserEmail().equals(email.getText().toString())) {
                                achou = true;
                            }
                        }

                        if (achou) {
                            // The field is read again here rather than at click time, so the
                            // address sent is whatever the field holds when the lookup answers.
                            auth.sendPasswordResetEmail(email.getText().toString())
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                txemail.setVisibility(View.GONE);
                                                email.setVisibility(View.GONE);
                                                enviar.setVisibility(View.GONE);
                                                sucesso.setVisibility(View.VISIBLE);
                                            } else {
                                                // Clearing the field and showing erro is the same
                                                // error state used for an unknown address and a
                                                // cancelled read.
                                                email.setText("");
                                                erro.setVisibility(View.VISIBLE);

                                            }
                                        }
                                    });
                        } else {
                            email.setText("");
                            erro.setVisibility(View.VISIBLE);
                        }

                        // Without this removal the listener would fire again on every later change
                        // under users, repeating the check and possibly sending more reset
                        // e-mails.
                        mref.removeEventListener(this);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        email.setText("");
                        erro.setVisibility(View.VISIBLE);
                        mref.removeEventListener(this);
                    }
                });

            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Plays the image_click animation on the given view with an InterpoladorAnimacao built from
     * 0.2 and 20.
     */
    public void anim(View view) {
        final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.image_click);
        final InterpoladorAnimacao anima = new InterpoladorAnimacao(0.2, 20);
        animation.setInterpolator(anima);
        view.startAnimation(animation);
    }


}
