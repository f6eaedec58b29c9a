/*
 * Confirms and performs deletion of the signed-in account. Pressing delete removes the Firebase
 * Authentication user first. Only when that succeeds does it open the login screen as a fresh
 * task, store the uid in Referencias.purge and delete the user's record under the users node. If
 * the auth deletion fails, the database is left untouched and a toast asks the user to sign in
 * again and retry.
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
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import dws.spotparty.R;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.interfaces.LoginActivity;

public class DialogoExcluirConta extends DialogFragment {

    public static DialogoExcluirConta newInstance() {
        return new DialogoExcluirConta();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.dialogo_excluir_conta, container, false);
        final Button cancela, excluir;

        cancela = view.findViewById(R.id.cancela);
        excluir = view.findViewById(R.id.excluir);

        // A transparent window background lets the layout's own background replace the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        cancela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        excluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The uid is read before delete(), so the later database path and purge value
                // refer to the account being removed whatever the auth state is afterwards. A
                // signed-in user is required, because getCurrentUser() is dereferenced directly.
                final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

                FirebaseAuth.getInstance().getCurrentUser().delete()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // The database removal depends on auth success, so the profile
                                // record is kept whenever the account itself survives.
                                if (task.isSuccessful()) {

                                    final DatabaseReference mref = FirebaseDatabase.getInstance()
                                            .getReferenceFromUrl("https://YOUR_FIREBASE_PROJECT.firebaseio.com/users/" + uid);
                                    // navigateToLogin dismisses this dialog, but mref was already
                                    // built from the captured uid, so removeValue on the next line
                                    // still runs.
                                    navigateToLogin(uid);
                                    mref.removeValue();
                                } else {
                                    // Here view is the inflated layout captured from onCreateView,
                                    // not the click parameter v.
                                    Toast.makeText(view.getContext(),
                                            "Não foi possível excluir a conta. Faça login novamente e tente outra vez.",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        });

        return view;
    }

    /**
     * Opens LoginActivity with the logout and novo extras set to true. NEW_TASK plus CLEAR_TASK
     * clear the existing task, so back can't return to screens of the deleted account. The uid
     * goes into the shared static Referencias.purge before the activity starts, and the dialog is
     * dismissed last.
     */
    private void navigateToLogin(String uid) {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        intent.putExtra("logout", true);
        intent.putExtra("novo", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Referencias.purge = uid;
        startActivity(intent);
        dismiss();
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
