/*
 * Shows a dialog of four event-type options, each a tapped layout that plays the shared click
 * animation. Only the galera option goes further, starting CriaEventoActivity; the other three
 * only animate. The window background is cleared so that only the inflated layout's own drawing
 * shows.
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
import android.widget.LinearLayout;

import dws.spotparty.R;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.interfaces.CriaEventoActivity;

public class DialogoCriaEvento extends DialogFragment {

	public DialogoCriaEvento() {
		// Construtor obrigatório
	}

	public static DialogoCriaEvento newInstance() {
		return new DialogoCriaEvento();
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialogo_cria_evento, container, false);

		LinearLayout vip = view.findViewById(R.id.vip);
		LinearLayout grupo = view.findViewById(R.id.grupo);
		LinearLayout galera = view.findViewById(R.id.galera);
		LinearLayout privado = view.findViewById(R.id.privado);
		
		// Replaces the dialog window's default background with a transparent one, so the layout's
		// own shape is what the user sees.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		grupo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				anim(view);
			}
		});

		galera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				anim(view);
				// Nothing here dismisses the dialog, so it stays open behind the new activity.
				Intent intent = new Intent(getContext(), CriaEventoActivity.class);
				startActivity(intent);
			}
		});
		
		privado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				anim(view);
			}
		});
		
		vip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				anim(view);
			}
		});
		return view;
	}

	/**
	 * Only forwards to the superclass; no result is handled here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Shared by the four option listeners above. The animation starts without blocking, so the
	 * galera listener launches its activity while the animation is still running.
	 */
	public void anim(View view){
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.image_click);
		anim.setInterpolator(new InterpoladorAnimacao(0.2, 20));
		view.startAnimation(anim);
	}
}
