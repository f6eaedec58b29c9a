/*
 * Asks the user to confirm unfollowing the person in Referencias.seguidor. It loads that person's
 * profile once from Firebase to show their nickname. It then wires cancel to close the dialog and
 * confirm to delete that person's entry from the current user's seguidores node. The listener is
 * kept in a field so that onDestroyView can detach it.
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
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import dws.spotparty.R;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.objetos.Seguidor;
import dws.spotparty.objetos.Usuario;

public class DialogoDeixarSeguir extends DialogFragment {

	/**
	 * Both fields are set in onCreateView and read in onDestroyView, so the listener is detached
	 * from the same reference it was added on.
	 */
	private DatabaseReference refUsers;
	private ValueEventListener ouvinteUsuario;

	public DialogoDeixarSeguir() {
		// Construtor obrigatório
	}

	public static DialogoDeixarSeguir newInstance() {
		return new DialogoDeixarSeguir();
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialogo_deixar_de_seguir, container, false);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		final TextView info = view.findViewById(R.id.info);
		final TextView cancela = view.findViewById(R.id.cancela);
		final TextView deixar = view.findViewById(R.id.deixar);

		// Loads the followed user's profile to show the nickname. The buttons get their listeners
		// only after this load, so taps before it arrives do nothing. A dialog closed before it
		// arrives drops the load in onDestroyView.
		refUsers = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/users/" + Referencias.seguidor.getUid());
		ouvinteUsuario = refUsers.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				// The profile is held in a final local so that the confirm listener below uses
				// this snapshot's uid.
				final Usuario usuario = dataSnapshot.getValue(Usuario.class);

				info.setText(getResources().getText(R.string.ao_deixar_de_seguir_voc_perder_o_contato_com_essa_pessoa)
					+ " @" + usuario.getNickname() + ".");

				// Detaches after the first value, so later changes to the profile don't rerun this
				// block or reattach the button listeners.
				refUsers.removeEventListener(this);

				cancela.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();
					}
				});

				deixar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// The path ends in the signed-in user's uid, and the child removed is
						// keyed by the followed user's uid, as in seguidores/<me>/<them>.
						DatabaseReference userfollows = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/seguidores/" + FirebaseAuth.getInstance().getCurrentUser().getUid());

						// The Seguidor only carries the uid used as the child key; nothing else
						// from it is written.
						Seguidor seguidor = new Seguidor();
						seguidor.setUid(usuario.getUid());

						userfollows.child(seguidor.getUid()).removeValue();

						// Closes right after issuing the removal, without waiting for the database
						// to confirm it.
						dismiss();
					}
				});
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		refUsers.removeEventListener(ouvinteUsuario);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void anim(View view){
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.image_click);
		anim.setInterpolator(new InterpoladorAnimacao(0.2, 20));
		view.startAnimation(anim);
	}
}
