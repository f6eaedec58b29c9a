/*
 * Lets the user choose how to pay for the event in Referencias.item_evento. It loads the signed-in
 * user's profile from Firebase into the header and into the usuario field, and a CEP lookup
 * through ViaCEP can fill the address fields. Tapping the user header reveals the payment choices.
 * Each payment button calls userPassCad, which stores the buyer in Referencias and either opens
 * the card dialog or starts FinalizaActivityCartao with the chosen method. A free event shows only
 * the free button in place of credit, debit and boleto.
 */
package dws.spotparty.dialogos;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import dws.spotparty.R;
import dws.spotparty.assistentes.HttpDados;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.interfaces.FinalizaActivityCartao;
import dws.spotparty.objetos.Evento;
import dws.spotparty.objetos.Usuario;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogoEscolhePagamento extends DialogFragment {
	
	private TextView nome, nick, tvCredito;
	private EditText cep, endereco, complemento, bairro, estado;
	private CircleImageView iv;
	/**
	 * Null until the profile load in onCreateView arrives. userPassCad does nothing while it is
	 * null, so payment buttons tapped before then have no effect.
	 */
	private Usuario usuario;
	
	public DialogoEscolhePagamento() {
		// Construtor obrigatório
	}
	
	public static DialogoEscolhePagamento newInstance() {
		return new DialogoEscolhePagamento();
	}
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialogo_escolha_pagmento, container, false);
		
		cep = view.findViewById(R.id.cep);
		endereco = view.findViewById(R.id.endereco);
		complemento = view.findViewById(R.id.complemento);
		bairro = view.findViewById(R.id.bairro);
		estado = view.findViewById(R.id.estado);
		tvCredito = view.findViewById(R.id.tvCredito);

		nome = view.findViewById(R.id.nome);
		nick = view.findViewById(R.id.nick);
		iv = view.findViewById(R.id.iv);
		
		LinearLayout linearUser = view.findViewById(R.id.linearUser);
		final LinearLayout escolhe = view.findViewById(R.id.linearEscolhe);
		Button btCredito = view.findViewById(R.id.btCredito);
		Button btBoleto = view.findViewById(R.id.btBoleto);
		Button btDebito = view.findViewById(R.id.btDebito);
		Button btGratuito = view.findViewById(R.id.btGratuito);

		// The event counts as free only when the price text is exactly 0 or 0,00. A value such as
		// 0.00 or 0,0 is treated as paid and keeps the paid buttons.
		if (Referencias.item_evento.getPreco().equals("0") || Referencias.item_evento.getPreco().equals("0,00")) {
			btCredito.setVisibility(View.GONE);
			btDebito.setVisibility(View.GONE);
			btBoleto.setVisibility(View.GONE);
			tvCredito.setVisibility(View.GONE);

			btGratuito.setVisibility(View.VISIBLE);
		}
		
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		FirebaseAuth mAuth = FirebaseAuth.getInstance();
		final DatabaseReference refUser = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/users/" + mAuth.getCurrentUser().getUid());
		// addValueEventListener delivers the current value first, and the listener removes itself
		// on that first call, which makes this a one-time read.
		refUser.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				usuario = dataSnapshot.getValue(Usuario.class);

				refUser.removeEventListener(this);

				// The profile may arrive after the fragment is detached. getContext() is then null
				// and the UI update is skipped, though usuario has already been stored.
				if (getContext() == null) return;

				// The avatar is scaled to 100 by 100 pixels before it is set on the circular image
				// view.
				Picasso.with(getContext()).load(usuario.getAvatarId()).resize(100, 100).into(iv);

				nome.setText(usuario.getFirstName());
				nick.setText(String.format("@%s", usuario.getNickname()));
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});
		
		cep.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Starts a lookup on every next action, using the field text as typed, with no
				// length check and no progress indicator.
				if (actionId == EditorInfo.IME_ACTION_NEXT) new ProcessJSON().execute("https://viacep.com.br/ws/" + cep.getText() + "/json/");
				return false;
			}
		});

		linearUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Once shown, the choices stay visible; nothing here hides them again.
				escolhe.setVisibility(View.VISIBLE);
			}
		});
		
		btCredito.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userPassCad(usuario, Referencias.item_evento, "dialogo_cartao_credito");
			}
		});
		
		btDebito.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Debit goes through the same card dialog and stores the same method string as
				// credit, so later steps cannot tell the two apart by metodoCompra.
				userPassCad(usuario, Referencias.item_evento, "dialogo_cartao_credito");
			}
		});
		
		btBoleto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userPassCad(usuario, Referencias.item_evento, "boleto");
			}
		});

		btGratuito.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userPassCad(usuario, Referencias.item_evento, "gratuito");
			}
		});
		
		return view;
	}
	
	/**
	 * Only forwards to the superclass.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Does nothing if any argument is null or the method is unknown. Only the card path sets
	 * eventoCompra and metodoCompra. Boleto and the free path set only usuarioCompra. Every path
	 * closes this dialog after starting the next step.
	 */
	private void userPassCad(Usuario usuarioCompra, Evento eventoCompra, String metodo) {
		if (usuarioCompra != null && eventoCompra != null && metodo != null) {
			switch (metodo) {
				case "dialogo_cartao_credito":
					Referencias.usuarioCompra = usuarioCompra;
					Referencias.eventoCompra = eventoCompra;
					Referencias.metodoCompra = metodo;
					DialogoCartaoCredito.newInstance().show(getActivity().getSupportFragmentManager(), "dialogo_cartao_credito");
					dismiss();
					break;
				case "boleto":
					Referencias.usuarioCompra = usuarioCompra;
					Intent intent = new Intent(getContext(), FinalizaActivityCartao.class);
					// The pagamento extra tells FinalizaActivityCartao which path was chosen:
					// boleto here, gratuito below.
					intent.putExtra("pagamento", "boleto");
					startActivity(intent);
					dismiss();
					break;
				case "gratuito":
					Referencias.usuarioCompra = usuarioCompra;
					// Reuses the intent variable declared in the boleto case. In Java all switch
					// cases share one scope, so a second declaration would not compile.
					intent = new Intent(getContext(), FinalizaActivityCartao.class);
					intent.putExtra("pagamento", "gratuito");
					startActivity(intent);
					dismiss();
					break;
			}
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class ProcessJSON extends AsyncTask<String, Void, String> {
		
		protected String doInBackground(String... strings) {
			String stream;
			String urlString = strings[0];
			
			HttpDados http = new HttpDados();
			stream = http.GetHTTPData(urlString);
			return stream;
		}

		protected void onPostExecute(String stream) {
			// A null result skips filling, leaving every field as the user typed it.
			if (stream != null) {
				// Every key is read before any field changes, so a missing key throws
				// JSONException and leaves the form untouched. This dialog has no city field, so
				// localidade is not read.
				try {
					// Informações do endereço
					String cepCEP, logradouroCEP, complementoCEP, bairroCEP, ufCEP;
					
					// Criando um Json a partir de um texto vindo do ViaCep.
					JSONObject jsonObject = new JSONObject(stream);
					
					// Pegando todos os dados em separado.
					cepCEP = jsonObject.getString("cep");
					logradouroCEP = jsonObject.getString("logradouro");
					complementoCEP = jsonObject.getString("complemento");
					bairroCEP = jsonObject.getString("bairro");
					ufCEP = jsonObject.getString("uf");
					
					// Preenchendo os dados de endereço nos campos, caso não sejam um espaço em branco.
					cep.setText(cepCEP);
					if (!logradouroCEP.trim().isEmpty()) {
						endereco.setText(logradouroCEP);
					}
					if (!complementoCEP.trim().isEmpty()){
						complemento.setText(complementoCEP);
					}
					if (!bairroCEP.trim().isEmpty()) {
						bairro.setText(bairroCEP);
					}
					// The state is overwritten even when empty, unlike the street, complement and
					// district above.
					estado.setText(ufCEP);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Loads image_click with InterpoladorAnimacao(0.2, 20) and starts it on the given view.
	 */
	public void anim(View view){
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.image_click);
		anim.setInterpolator(new InterpoladorAnimacao(0.2, 20));
		view.startAnimation(anim);
	}
}
