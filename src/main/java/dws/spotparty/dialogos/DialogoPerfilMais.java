/*
 * Offers three report reasons for the user held in Referencias.convidado. The chosen reason is
 * stored as a Denuncia under denuncias/<reported uid>/<time in seconds>. Each option animates its
 * row and passes a code string to denuncia: "1" for spam, "2" for abusive, "3" for offensive. The
 * dialog closes only after the write succeeds; on failure it stays open and shows a toast if still
 * attached.
 */
package dws.spotparty.dialogos;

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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import dws.spotparty.R;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.objetos.Denuncia;
import dws.spotparty.objetos.Usuario;

public class DialogoPerfilMais extends DialogFragment {

    public static DialogoPerfilMais newInstance() {
        return new DialogoPerfilMais();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.dialogo_perfil_mais, container, false);
        // Back presses and outside taps close the dialog without sending a report.
        setCancelable(true);
        TextView spam, abusivo, ofensivo;

        spam = view.findViewById(R.id.spam);
        abusivo = view.findViewById(R.id.abusivo);
        ofensivo = view.findViewById(R.id.ofensivo);

        // Read once when the view is built, so later reassignments of Referencias.convidado don't
        // affect these clicks. It must be non-null, since denuncia reads its uid.
        final Usuario usuario = Referencias.convidado;

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        spam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anim(v);
                // The reason is sent as a code string, not as the label text.
                denuncia(usuario, "1");
            }
        });
        abusivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anim(v);
                denuncia(usuario, "2");

            }
        });
        ofensivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anim(v);
                denuncia(usuario, "3");

            }
        });
        return view;
    }

    /**
     * The timestamp is in whole seconds: 12345678 ms becomes 12345, which serves both as a record
     * field and as its key. Two reports on the same user within one second share that key, and
     * updateChildren merges the second into the first.
     */
    private void denuncia(Usuario usuario, String desc){
        long timestamp = System.currentTimeMillis()/1000;
        Denuncia denuncia = new Denuncia(usuario.getUid(), desc, String.valueOf(timestamp), FirebaseAuth.getInstance().getCurrentUser().getUid());
        DatabaseReference mref = FirebaseDatabase.getInstance()
                .getReferenceFromUrl("https://YOUR_FIREBASE_PROJECT.firebaseio.com/denuncias/" + usuario.getUid());
        mref.child(String.valueOf(timestamp))
                .updateChildren(denuncia.toMap())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                       // getContext() returns null once the fragment is detached, and the toast is
                       // skipped then.
                       if (task.isSuccessful()) {
                           dismiss();
                       } else if (getContext() != null) {
                           Toast.makeText(getContext(), "Não foi possível enviar a denúncia", Toast.LENGTH_SHORT).show();
                       }
                    }
                });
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
