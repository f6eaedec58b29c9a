package dws.spotparty.dialogos;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import dws.spotparty.R;
import dws.spotparty.assistentes.Referencias;

/**
 * Confirms, then removes the conversation with Referencias.usuarioGrupo from users/<me>/mensagens.
 */
public class DialogoExcluirContato extends DialogFragment {

    public static DialogoExcluirContato newInstance() {
        return new DialogoExcluirContato();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialogo_excluir_contato, container, false);
        view.findViewById(R.id.cancelaContato).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.excluirContato).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseDatabase.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .child("mensagens").child(Referencias.usuarioGrupo.getUid()).removeValue();
                dismiss();
            }
        });
        return view;
    }
}
