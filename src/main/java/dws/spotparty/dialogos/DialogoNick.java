/*
 * A nickname dialog with a live availability check. Each edit reads the whole users node once. It
 * shows "not available" when any record already has that exact nickname or the text has four
 * characters or fewer; otherwise it clears the error text. The error TextView also serves as the
 * validity flag: atualizaDados saves only when its text is empty. So pressing create while a
 * lookup is pending, or after a failed check, is refused. Saving writes just the nickname child of
 * the current user's record and closes the dialog.
 */
package dws.spotparty.dialogos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import dws.spotparty.R;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.objetos.Usuario;

import java.util.HashMap;
import java.util.Map;

public class DialogoNick extends DialogFragment {

    /**
     * Shared by the watcher, the lookup callback and atualizaDados, which all read the field's
     * current text.
     */
    EditText nick;
    /**
     * Its text, not only its visibility, decides whether atualizaDados may save.
     */
    TextView erro;
    private ProgressDialog progressDialog;

    public static DialogoNick newInstance() {
        return new DialogoNick();
    }

    // Drops typed input that matches one of the disallowed special characters
    private InputFilter filter = new InputFilter() {

        // Returning null keeps the inserted text, and returning "" discards it. The test asks
        // whether the whole inserted text occurs inside the character list. A single typed '#' is
        // dropped, while a paste such as "a#" is kept because it does not occur in the list.
        // Deletions pass an empty source, which the list contains, so "" is returned and the
        // deletion still happens.
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            if (source != null && "~#^|$%&*!/\\<>".contains("" + source)) {
                return "";
            }
            return null;
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.dialogo_nick, container, false);
        final RelativeLayout criar;

        nick = view.findViewById(R.id.nick);
        nick.setFilters(new InputFilter[]{filter});
        erro = view.findViewById(R.id.erro);
        criar = view.findViewById(R.id.criar);

        nick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Before every change this shows the searching message, which also makes erro
                // non-empty, so a save stays blocked until the lookup below clears it.
                erro.setVisibility(View.VISIBLE);
                erro.setText("Pesquisando...");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final DatabaseReference mref = FirebaseDatabase.getInstance()
                        .getReferenceFromUrl("https://YOUR_FIREBASE_PROJECT.firebaseio.com/users/");
                // A one-element array is used because the anonymous listener can only capture
                // effectively final locals yet has to set the flag.
                final boolean[] achou = {false};
                // For example, typing "abcd" shows this hint, and the lookup later replaces it
                // with "not available" because 4 <= 4.
                if (s.toString().length() < 5) {
                    erro.setVisibility(View.VISIBLE);
                    erro.setText("Escolha um nome com mais de 4 caracteres!");
                }
                // A listener is attached on every edit and removed after its first callback, so
                // each edit costs one full read of users.
                mref.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        for (DataSnapshot snapshot2 : snapshot.getChildren()) {
                            Usuario usuario = snapshot2.getValue(Usuario.class);
                            // The check uses the field's text at callback time rather than s, so
                            // an answer that arrives late is judged against what is typed now. The
                            // match is exact and case-sensitive, and any record counts, including
                            // the current user's own.
                            if (usuario.getNickname().equals(nick.getText().toString())) {
                                achou[0] = true;
                            }
                        }
                        // For example, "abcde" with no matching record hides erro and empties its
                        // text, the only state in which atualizaDados will save.
                        if (achou[0] || nick.getText().toString().length() <= 4) {
                            erro.setVisibility(View.VISIBLE);
                            erro.setText("Este nome não está disponível.");
                        } else {
                            erro.setVisibility(View.GONE);
                            erro.setText("");

                        }
                        mref.removeEventListener(this);
                    }

                    // A cancelled read leaves erro with a non-empty message, so saving stays
                    // blocked.
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        criar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anim(v);
                atualizaDados(v);
            }
        });


        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Refuses when the field is empty or has four characters or fewer, or when erro holds any
     * text. Otherwise it updates only the nickname child, so the other fields of the user's record
     * are kept. The dialog closes at once without waiting for the write, and a signed-in user is
     * required.
     */
    private void atualizaDados(View view) {
        if (nick.getText().toString().equals("") || !erro.getText().toString().equals("") || nick.getText().toString().length() <= 4) {
            Snackbar.make(view, "Confira se as informações estão corretas.", Snackbar.LENGTH_SHORT).show();
        } else {
            DatabaseReference mref = FirebaseDatabase.getInstance()
                    .getReferenceFromUrl("https://YOUR_FIREBASE_PROJECT.firebaseio.com/users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
            Map<String, Object> novo = new HashMap<>();
            novo.put("nickname", nick.getText().toString());
            mref.updateChildren(novo);

            dismiss();
        }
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
