/*
 * Collects a user's personal and address data in a dialog and merges it into that user's node in
 * Firebase. The CPF, CEP, phone and birth-date fields get input masks. Pressing next on a complete
 * CEP runs ProcessJSON, which fetches the address from the ViaCEP web service on a background
 * thread and fills the address fields on the main thread. Saving runs from either the create
 * button or the done action on the state field, and only when all eleven fields are non-empty.
 */
package dws.spotparty.dialogos;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import dws.spotparty.R;
import dws.spotparty.assistentes.HttpDados;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.assistentes.MascaraTexto;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogoDados extends DialogFragment {
	
	private EditText cpf, telefone, cep, endereco, numero,
		complemento, bairro, estado, pais, cidade, dataNasc;
	/**
	 * Created in the CEP listener right before a lookup and dismissed by ProcessJSON when it
	 * finishes. setCancelable(false) keeps the user from closing it in between.
	 */
	private ProgressDialog progressDialog;
	private String urlapi;
	
	public DialogoDados() {
		// Construtor obrigatório
	}
	
	public static DialogoDados newInstance() {
		return new DialogoDados();
	}
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialogo_dados, container, false);
		
		cpf = view.findViewById(R.id.cpf);
		telefone = view.findViewById(R.id.telefone);
		cep = view.findViewById(R.id.cep);
		endereco = view.findViewById(R.id.endereco);
		numero = view.findViewById(R.id.numero);
		complemento = view.findViewById(R.id.complemento);
		bairro = view.findViewById(R.id.bairro);
		estado = view.findViewById(R.id.estado);
		pais = view.findViewById(R.id.pais);
		cidade = view.findViewById(R.id.cidade);
		dataNasc = view.findViewById(R.id.dataNasc);
		
		EditText login = view.findViewById(R.id.login);
		EditText senha = view.findViewById(R.id.pass);

        // The layout's login and password fields are hidden, so this dialog asks only for profile
        // and address data.
        login.setVisibility(View.GONE);
		senha.setVisibility(View.GONE);
		
		// The CEP mask pattern is nine characters long, five digits, a hyphen and three digits,
		// which matches the length the lookup below requires.
		cpf.addTextChangedListener(MascaraTexto.insert("###.###.###-##", cpf));
		cep.addTextChangedListener(MascaraTexto.insert("#####-###", cep));
		telefone.addTextChangedListener(MascaraTexto.insert("(##)#####-####", telefone));
		dataNasc.addTextChangedListener(MascaraTexto.insert("##/##/####", dataNasc));
		
		estado.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					atualizaDados(view);
				}
				// Returning false reports the action as not consumed, so the system's default
				// handling still runs after the save attempt.
				return false;
			}
		});
		
		cep.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					
					urlapi = "https://viacep.com.br/ws/" + cep.getText() + "/json/";
					
					// Only a full masked CEP such as 01001-000 (nine characters) starts a lookup.
					// Anything shorter or longer shows the toast instead and makes no request.
					if (cep.length() == 9){
						progressDialog = ProgressDialog.show(getContext(), "Caregando . . . ", "", true);
						progressDialog.setCancelable(false);
						// The lookup runs off the main thread, and the progress dialog stays up
						// until onPostExecute dismisses it.
						new ProcessJSON().execute(urlapi);
					} else {
						Toast toast = Toast.makeText(getContext(), "Por favor informe um CEP válido.", Toast.LENGTH_LONG);
						toast.show();
					}
				}
				return false;
			}
		});
		
		RelativeLayout criar = view.findViewById(R.id.criar);
		
		criar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				anim(view);
				atualizaDados(view);
			}
		});
		
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * The save needs every field non-empty; a field holding only spaces passes, since only the
     * exact empty string is rejected. updateChildren merges these eleven keys into the user's node
     * and leaves its other keys unchanged. The dialog is dismissed right after the write is
     * issued, without waiting for it to finish. The view argument only anchors the Snackbar shown
     * on failure.
     */
    private void atualizaDados(View view) {
        if (!cpf.getText().toString().equals("") &&	!pais.getText().toString().equals("") &&
		!telefone.getText().toString().equals("") &&	!cep.getText().toString().equals("") &&
		!endereco.getText().toString().equals("") &&	!numero.getText().toString().equals("") &&
		!complemento.getText().toString().equals("") && !bairro.getText().toString().equals("") &&
		!estado.getText().toString().equals("") && !cidade.getText().toString().equals("") &&
		!dataNasc.getText().toString().equals("")){

        	// The node path ends in the signed-in user's uid, so a user must be signed in before
        	// this runs.
        	DatabaseReference users = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database."+
			"example/users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());

        	Map<String, Object> dados = new HashMap<>();
			dados.put("cpf", cpf.getText().toString());
			dados.put("telefone", telefone.getText().toString());
			dados.put("cep", cep.getText().toString());
			dados.put("endereco", endereco.getText().toString());
			dados.put("numero", numero.getText().toString());
			dados.put("complemento", complemento.getText().toString());
			dados.put("bairro", bairro.getText().toString());
			dados.put("estado", estado.getText().toString());
			dados.put("pais", pais.getText().toString());
			dados.put("cidade", cidade.getText().toString());
			dados.put("dataNasc", dataNasc.getText().toString());
			
			users.updateChildren(dados);
			
			dismiss();
		} else {
        	Snackbar.make(view, "Confira se as informações estão corretas.", Snackbar.LENGTH_LONG).show();
		}
    }

	@SuppressLint("StaticFieldLeak")
	private class ProcessJSON extends AsyncTask<String, Void, String> {
		
		/**
		 * Runs on a worker thread. HttpDados performs the request, and its result, which may be
		 * null, is passed to onPostExecute.
		 */
		protected String doInBackground(String... strings) {
			String stream;
			String urlString = strings[0];
			
			HttpDados http = new HttpDados();
			stream = http.GetHTTPData(urlString);
			return stream;
		}

		protected void onPostExecute(String stream) {
			// Fecha o carregamento mesmo que a consulta falhe
			progressDialog.dismiss();
			if (stream != null) {
				// Every key is read before any field is touched, so a response missing one of them
				// throws JSONException and leaves all fields as they were.
				try {
					// Informações do endereço
					String cepCEP, logradouroCEP, complementoCEP, bairroCEP, localidadeCEP, ufCEP;
					
					// Criando um Json a partir de um texto vindo do ViaCep.
					JSONObject jsonObject = new JSONObject(stream);
					
					// Pegando todos os dados em separado.
					cepCEP = jsonObject.getString("cep");
					logradouroCEP = jsonObject.getString("logradouro");
					complementoCEP = jsonObject.getString("complemento");
					bairroCEP = jsonObject.getString("bairro");
					localidadeCEP = jsonObject.getString("localidade");
					ufCEP = jsonObject.getString("uf");
					
					// Preenchendo os dados de endereço nos campos, caso não sejam um espaço em branco.
					cep.setText(cepCEP);
					// A value that is empty or only spaces keeps the user's text. CEP and state are
					// always overwritten.
					if (!logradouroCEP.trim().isEmpty()) {
						endereco.setText(logradouroCEP);
					}
					if (!complementoCEP.trim().isEmpty()){
						complemento.setText(complementoCEP);
					}
					if (!bairroCEP.trim().isEmpty()) {
						bairro.setText(bairroCEP);
					}
					if (!localidadeCEP.trim().isEmpty()) {
						cidade.setText(localidadeCEP);
					}
					estado.setText(ufCEP);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void anim(View view){
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.image_click);
		anim.setInterpolator(new InterpoladorAnimacao(0.2, 20));
		view.startAnimation(anim);
	}
}
