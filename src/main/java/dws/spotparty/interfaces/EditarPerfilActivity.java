/*
 * Lets the signed-in user edit their profile record under users/<uid> in Firebase Realtime
 * Database, and replace their avatar through Firebase Storage. onCreate binds the views, wires the
 * photo picker, the info toggle and a live nickname availability check, then carregaUser reads the
 * record once and fills the form. Once the form is filled, it attaches input masks, the bio
 * counter, the postal-code (CEP) lookup and the save button. The erro label is shared state: the
 * nickname check writes it and atualizaDados refuses to save unless it is empty. Saving, a new
 * photo upload (crop, then onActivityResult, then processo) and a finished CEP lookup
 * (ProcessJSON) each end the flow on their own: the first two close the activity and the last
 * fills address fields.
 */
package dws.spotparty.interfaces;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import dws.spotparty.R;
import dws.spotparty.assistentes.CortarImagens;
import dws.spotparty.assistentes.HttpDados;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.assistentes.MascaraTexto;
import dws.spotparty.objetos.Usuario;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field is bound in onCreate and later read by anonymous listeners, so each of them
 * must be assigned before carregaUser's callback or any click can run.
 */
public class EditarPerfilActivity extends AppCompatActivity {

    private CircleImageView iv;
    /**
     * erro is both the visible nickname message and the save gate: any text in it blocks
     * atualizaDados.
     */
    private TextView nome,txnick,charCount, erro;
    private EditText nick,nomeEdit, sobrenome,bioEdit,email,identidade, cpf, telefone, dataNasc, cep, pais, estado, cidade, rua, numero, bairro, complemento;
    private RelativeLayout atualizar;
    private LinearLayout info;
    /**
     * Request code passed along with the storage permission prompt in verificaPermissao.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both read and write storage are requested together, even though verificaPermissao only tests
     * the write permission to decide whether to ask.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Shared between the CEP editor action, which shows it, and ProcessJSON.onPostExecute, which
     * dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Rebuilt from the current CEP text on each lookup before the task starts.
     */
    private String urlapi;
    /**
     * Only asks for the permissions and returns immediately; it does not wait for the user's
     * answer. So a caller that goes on, like the photo click, runs whether or not access is
     * granted.
     */
    public static void verificaPermissao(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity, PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    ///////////////////////////////////////////
    ////////////// ON CREATE //////////////////
    //////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editar_perfil);

        // The lookups need setContentView to have run first; each id comes from
        // activity_editar_perfil.
        nome = findViewById(R.id.nome);
        sobrenome = findViewById(R.id.sobrenome);
        charCount = findViewById(R.id.charCount);
        iv = findViewById(R.id.iv);
        txnick= findViewById(R.id.txnick);
        nomeEdit= findViewById(R.id.nomeEdit);
        bioEdit = findViewById(R.id.bioEdit);
        email = findViewById(R.id.email);
        identidade = findViewById(R.id.identidade);
        cpf = findViewById(R.id.cpf);
        telefone = findViewById(R.id.telefone);
        dataNasc = findViewById(R.id.dataNasc);
        cep = findViewById(R.id.cep);
        pais = findViewById(R.id.pais);
        estado = findViewById(R.id.estado);
        cidade = findViewById(R.id.cidade);
        rua = findViewById(R.id.rua);
        numero = findViewById(R.id.numero);
        bairro = findViewById(R.id.bairro);
        complemento = findViewById(R.id.complemento);
        atualizar = findViewById(R.id.atualizar);
        nick = findViewById(R.id.nick);

        // The filter field is initialised when the activity object is built, before onCreate, so
        // it is already set here even though it is declared further down.
        nick.setFilters(new InputFilter[]{filter});
        erro = findViewById(R.id.erro);

        // compra and foto are locals because only the listeners attached here use them.
        TextView compra= findViewById(R.id.compra);
        info= findViewById(R.id.info);
        ImageView foto= findViewById(R.id.foto);
        foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission prompt is not awaited; the crop screen is opened right after it.
                verificaPermissao(EditarPerfilActivity.this);
                carregaFoto();
            }
        });


        // Toggles the extra info block between VISIBLE and GONE; the click animation runs first on
        // the tapped view.
        compra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anim(view);
                if(info.getVisibility()==View.VISIBLE){
                    info.setVisibility(View.GONE);
                }else{
                    info.setVisibility(View.VISIBLE);
                }

            }
        });

        // Each change to the nickname runs a fresh lookup over all users and rewrites erro with
        // the result.
        nick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                    // Runs before every edit, so erro holds the "searching" text, and saving is
                    // blocked, until the database answer for this edit arrives.
                    erro.setVisibility(View.VISIBLE);
                    erro.setText(R.string.pesquisando);
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                // Reads the whole users node, because availability means scanning every user's
                // nickname.
                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/users/");
                // A one-element array, so the anonymous listener below can set the flag while the
                // local stays effectively final.
                final boolean[] existe = {false};

                // Shows the length message for fewer than 5 characters. The database answer then
                // replaces it; for example "abc" ends with nao_disponivel unless it equals the
                // user's own nickname.
                if(s.toString().toLowerCase().length()<5){
                    erro.setVisibility(View.VISIBLE);
                    erro.setText(R.string.mais_de_4_caracteres);

                }

                // The listener detaches itself at the end of onDataChange, so each keystroke
                // registers one listener that answers once.
                databaseReference.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Stays empty if no record carries the signed-in uid, and then no typed
                        // nickname can match it.
                        String currentUserNick="";
                        for(DataSnapshot user : dataSnapshot.getChildren()){
                            Usuario user_at = user.getValue(Usuario.class);
                            // Finds the signed-in user's own record, to tell their current
                            // nickname apart from others.
                            if (user_at.getUid().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                                currentUserNick=user_at.getNickname();
                            }

                            // Compares against the field's text at callback time, not the s
                            // captured when the edit happened, and the match is case-sensitive.
                            if(user_at.getNickname().equals(nick.getText().toString())){
                                existe[0] =true;
                            }
                        }

                        // Available only when no record has exactly this nickname and it has at
                        // least 5 characters. For example, "festa1" unused clears the label.
                        if(existe[0]==false && nick.getText().toString().length()>4){
                            erro.setVisibility(View.GONE);
                            erro.setText("");
                        }else{

                            // Otherwise the nickname is accepted only if its lowercase form equals
                            // the stored nickname. For example, a user whose record says "festa"
                            // typing "festa" finds their own record (existe true) but still clears
                            // the label.
                            if(!nick.getText().toString().toLowerCase().equals(currentUserNick)){
                                erro.setVisibility(View.VISIBLE);
                                erro.setText(R.string.nao_disponivel);
                            }else{
                                erro.setVisibility(View.GONE);
                                erro.setText("");
                            }

                        }
                        // Detaching here turns the persistent listener into a single read.
                        databaseReference.removeEventListener(this);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        configuraBarra(); //CONFIGURA A BARRA DE TITULO (APRESENTAÇÃO PERSONALIZADA)
        carregaUser(); //CARREGA FOTO, NOMES, BIO, CONTADORES, CIDADE/ESTADO DO USUARIO ATUAL
    } /////////////////////////
    // END ON CREATE METHOD //
    /////////////////////////

    //FILTRO NICKNAME
    private InputFilter filter = new InputFilter() {
        // Called for each insertion; source holds the inserted text. The inserted text is dropped
        // when it appears as a whole inside the forbidden-character string. For example, typing
        // "#" or pasting "<>" yields "", while pasting "a#b" is not a substring and passes.
        // Returning null keeps the input unchanged.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source != null && "~#^|$%&*!/\\<>".contains("" + source)) {
                return "";
            }
            return null;
        }
    };

    ///////////////////////////////////
    //  CONFIGURA BARRA DE CUSTOM:  //
    /////////////////////////////////
    private void configuraBarra(){
        //CONFIGURA LAYOUT---------------------------->
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // Hides the default title so only the custom view shows.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //CARREGA LAYOUT DO TITULO
        View view = LayoutInflater.from(this).inflate(R.layout.titulo_cursivo, null);
        // The inflated view is not attached to a parent; setCustomView below attaches it.
        TextView title = view.findViewById(R.id.title);
        title.setText(R.string.editar_perfil);
        getSupportActionBar().setCustomView(view);
        // Gives the action bar a 4-unit shadow under the custom title.
        getSupportActionBar().setElevation(4f);
        //CONFIGURA LAYOUT---------------------------->
    }///////////////////////////////

    //////////////////////////
    //  IMAGEM DE PERFIL:  //
    ////////////////////////
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying CORTAR_IMAGEM_REQUEST are handled; any other request code is
        // ignored.
        if (requestCode == CORTAR_IMAGEM_REQUEST) {
            // The crop result is extracted before the result code is checked; its URI is read only
            // when the result is RESULT_OK.
            CropImage.ActivityResult resultadoImagem = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri imageUri = resultadoImagem.getUri();
                // Shows the cropped image locally at once, before the upload in processo finishes.
                iv.setImageURI(imageUri);
                processo(imageUri);
            }
        }
    }///////////////////////////

    ///////////////////////////////////////
    //  CARREGAR DADOS DO USUARIO ATUAL:  //
    /////////////////////////////////////
    private void carregaUser(){
        // Points at this user's own record, users/<uid>, and needs a signed-in user.
        DatabaseReference refUsers = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());

        // Removed at the end of onDataChange, so the form is filled once and later database
        // changes do not overwrite the user's edits.
        refUsers.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                Usuario user = dataSnapshot.getValue(Usuario.class);
                // The stored firstName holds the full name, joined by single spaces when saved;
                // the first token becomes the name field.
                String[] nomeSobrenome = user.getFirstName().split(" ");
                nome.setText(user.getFirstName());
                nomeEdit.setText(nomeSobrenome[0]);
                // Rebuilds the surname from the tokens after the first, one space between them. For
                // "Ana Maria de Souza": "Maria", "Maria de", then "Maria de Souza". A one-word name
                // leaves the surname field empty, which blocks saving in atualizaDados.
                for(int i=1;i<nomeSobrenome.length;i++){
                    sobrenome.setText(String.format("%s %s", sobrenome.getText().toString(),nomeSobrenome[i]).trim());
                }
                txnick.setText(String.format("@%s", user.getNickname()));
                bioEdit.setText(user.getBio());
                bioEdit.setHorizontallyScrolling(false);
                // Setting the nickname fires the nickname watcher, so the loaded value also goes
                // through the availability check.
                nick.setText(user.getNickname().toLowerCase());
                // Shows the bio length over 150. For example, a 42-character bio shows "42/150".
                charCount.setText(String.format("%s/150",String.valueOf(user.getBio().length())));
                Picasso.with(EditarPerfilActivity.this)
                        .load(user.getAvatarId())
                        .resize(200,200)
                        .into(iv);
                // Added after the bio text is set, so the counter only reacts to the user's own
                // typing from here on.
                bioEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        charCount.setText(String.format("%s/150",String.valueOf(bioEdit.getText().length())));
                    }
                });

                //CAMPOS COM MASCARA
                identidade.addTextChangedListener(MascaraTexto.insert("##-##.###.###", identidade));
                // The masks are attached before the stored values are set below, so those values
                // pass through the mask watchers as they are written.
                cpf.addTextChangedListener(MascaraTexto.insert("###.###.###-##", cpf));
                cep.addTextChangedListener(MascaraTexto.insert("#####-###", cep));
                telefone.addTextChangedListener(MascaraTexto.insert("(##)#####-####", telefone));
                dataNasc.addTextChangedListener(MascaraTexto.insert("##/##/####", dataNasc));


                email.setText(user.getUserEmail());
                identidade.setText(user.getIdentidade());
                cpf.setText(user.getCpf());
                telefone.setText(user.getTelefone());
                dataNasc.setText(user.getDataNasc());

                cep.setText(user.getCep());
                pais.setText(user.getPais());
                estado.setText(user.getEstado());
                cidade.setText(user.getCidade());
                rua.setText(user.getEndereco());
                numero.setText(user.getNumero());
                bairro.setText(user.getBairro());
                complemento.setText(user.getComplemento());
                // The lookup starts when the keyboard's "next" action is pressed in the CEP field.
                cep.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Identifier of the action. This will be either the identifier you supplied,
                        // or EditorInfo.IME_NULL if being called due to the enter key being pressed.
                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            // Uses the field text as typed, hyphen included.
                            urlapi = "https://viacep.com.br/ws/"+cep.getText()+"/json/";
                            // A full "#####-###" mask gives 9 characters: 8 digits plus the
                            // hyphen. Shorter input only shows a toast.
                            if(cep.length()==9){
                                // The dialog cannot be cancelled; it stays up until
                                // ProcessJSON.onPostExecute dismisses it.
                                progressDialog = ProgressDialog.show(EditarPerfilActivity.this,"Caregando . . . ","",true);
                                progressDialog.setCancelable(false);
                                // A new task each time, since an AsyncTask instance can be
                                // executed only once.
                                ProcessJSON processJSON = new ProcessJSON();
                                processJSON.execute(urlapi);
                            }else{
                                Toast.makeText(getApplicationContext(),"Por favor informe um CEP válido.",Toast.LENGTH_LONG).show();
                            }
                            // Returning false lets the default "next" focus move still happen
                            // after the lookup starts.
                            return false;
                        }
                        // Return true if you have consumed the action, else false.
                        return false;
                    }
                });
                // The save button is wired only once the record has loaded, so it cannot save a
                // half-filled form.
                atualizar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        anim(view);
                        atualizaDados(view);
                    }
                });

                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                // Detaches after the first answer, making this a single read.
                refUsers.removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    } //////////////////////////////////////
    //END CARREGAR DADOS DO USUARIO ATUAL//
    ////////////////////////////////////////

    private static final int CORTAR_IMAGEM_REQUEST = 203;
    ////////////////////////////////////////////////////////
    ////////////// INTENT PARA CORTAR IMAGEM //////////////
    //////////////////////////////////////////////////////
    public void carregaFoto() {
        // Opens the crop flow with an oval crop shape; onActivityResult handles results that carry
        // CORTAR_IMAGEM_REQUEST.
        CortarImagens.cortar(this, null, false, CropImageView.CropShape.OVAL);
    }///////////////////////////////////////

    //////////////////////////////////
    //////////  ANIMAR VIEW /////////
    ////////////////////////////////
    public void anim(View view){
        // The image_click animation gets the InterpoladorAnimacao set on it before it starts on
        // the tapped view.
        Animation g = AnimationUtils.loadAnimation(this, R.anim.image_click);
        InterpoladorAnimacao interpolador = new InterpoladorAnimacao(0.2, 20);
        g.setInterpolator(interpolador);
        view.startAnimation(g);
    } /////////////////////////
    // END ANIMAR VIEW //////
    //////////////////////////


    /////////////////////////////////////////////////////////
    //////////////// ANEXA IMAGEM AO FIREBASE ////////////
    ///////////////////////////////////////////////////////
    public void processo(final Uri file) {
        // Root of the project's storage bucket; the file path is added below.
        StorageReference storageRef = FirebaseStorage.getInstance().getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com");
        // Shown before the upload begins and closed either by falha or by the final success
        // callback.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Carregando imagem...");
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        // One failure handler serves both the upload and the download-URL request, so either
        // failing closes the dialog with the same toast.
        final OnFailureListener falha = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progress.dismiss();
                Toast.makeText(EditarPerfilActivity.this, "Falha ao carregar a imagem.", Toast.LENGTH_SHORT).show();
            }
        };
        // A fixed path per user, perfil/<uid>.jpg, so each new photo overwrites the previous one
        // in storage.
        final StorageReference childRef = storageRef.child("perfil/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()+".jpg");
        UploadTask uploadTask = childRef.putFile(file);

        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                // The public URL can be asked for only after the upload has succeeded.
                childRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uriAny) {
                        // Keeps the new URL on the image view as its tag.
                        iv.setTag(uriAny);

                        DatabaseReference refPerfil = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
                        Map<String, Object> avatarId = new HashMap<>();
                        avatarId.put("avatarId", uriAny.toString());
                        // Writes only avatarId and is not awaited; the activity closes right
                        // after.
                        refPerfil.updateChildren(avatarId);
                        // On success the progress dialog is dismissed here; on failure, by falha.
                        progress.dismiss();

                        // Closes the screen once the photo is stored; unsaved changes in the form
                        // fields are not written by this path.
                        finish();
                    }
                }).addOnFailureListener(falha);


            }
        }).addOnFailureListener(falha);
    }///////////////////////////

    //////////////////////////////////////////
    //////////////// SALVA DADOS ////////////
    ////////////////////////////////////////
    private void atualizaDados(View view){
        // Every listed field must be non-empty before anything is written; bio is not required.
        // The nickname error label must be empty too: a taken or short nickname (or one still
        // being looked up) is not saved.
        if( (!identidade.getText().toString().equals("")) && (!pais.getText().toString().equals("")) && (!telefone.getText().toString().equals("")) && (!cep.getText().toString().equals("")) &&
                (!rua.getText().toString().equals("")) &&  (!numero.getText().toString().equals("")) && (!complemento.getText().toString().equals("")) && (!bairro.getText().toString().equals(""))
            && (!estado.getText().toString().equals("")) && (!cidade.getText().toString().equals("")) && (!nomeEdit.getText().toString().equals("")) && (!sobrenome.getText().toString().equals(""))
            && (!email.getText().toString().equals("")) && (!dataNasc.getText().toString().equals("")) && (erro.getText().toString().equals(""))
                ){
            DatabaseReference refUser = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
            Map<String, Object> atualizaValores = new HashMap<>();
            // Saved as name, a space, then surname, which carregaUser splits back on spaces. For
            // example, "Ana" and "Maria de Souza" become "Ana Maria de Souza".
            atualizaValores.put("firstName", nomeEdit.getText()+" "+sobrenome.getText());
            atualizaValores.put("userEmail", email.getText().toString());
            atualizaValores.put("bio", bioEdit.getText().toString());
            atualizaValores.put("identidade", identidade.getText().toString());
            // cpf is written but is not among the fields the check above requires, so it may be
            // saved empty.
            atualizaValores.put("cpf", cpf.getText().toString());
            // Saved exactly as typed; the field was lowercased when loaded.
            atualizaValores.put("nickname", nick.getText().toString());
            atualizaValores.put("telefone", telefone.getText().toString());
            atualizaValores.put("cep", cep.getText().toString());
            atualizaValores.put("endereco", rua.getText().toString());
            atualizaValores.put("numero",numero.getText().toString());
            atualizaValores.put("complemento",complemento.getText().toString());
            atualizaValores.put("bairro", bairro.getText().toString());
            atualizaValores.put("estado", estado.getText().toString());
            atualizaValores.put("pais", pais.getText().toString());
            atualizaValores.put("cidade", cidade.getText().toString());
            atualizaValores.put("dataNasc", dataNasc.getText().toString());

            // The activity closes once the write succeeds; if it fails, the screen stays with the
            // edits and the user is told.
            refUser.updateChildren(atualizaValores).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        // The toast is shown with the activity that has just been asked to finish.
                        finish();
                        Toast.makeText(EditarPerfilActivity.this,"Informações salvas.",Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(EditarPerfilActivity.this,"Não foi possível salvar as informações.",Toast.LENGTH_LONG).show();
                    }
                }
            });

        }else{
            // Shown when any required field is empty or the nickname label still has text; nothing
            // is written.
            Snackbar.make(view,"Confira se as informações estão corretas.", Snackbar.LENGTH_LONG).show();
        }
    } ///////////////////////////////////////
    //////  END SALVA DADOS ////////////////
    //////////////////////////////////////////

    @SuppressLint("StaticFieldLeak")
    private class ProcessJSON extends AsyncTask<String, Void, String>{

        /**
         * Runs off the main thread; the raw response text is handed to onPostExecute.
         */
        @Override
        protected String doInBackground(String... strings) {
            // Only the first URL passed to execute is used.
            String stringURL = strings[0];
            String resposta;
            HttpDados http = new HttpDados();
            resposta = http.GetHTTPData(stringURL);
            return resposta;
        }

        @Override
        protected void onPostExecute(String s) {
            // Closes the progress dialog even when the lookup fails.
            progressDialog.dismiss();
            // A null response changes no field.
            if(s!=null){
                try {
                    // getString throws if any of the six keys is missing, and then nothing below
                    // runs, so no field changes.
                    JSONObject json = new JSONObject(s);
                    String cepJson = json.getString("cep");
                    String logradouroJson = json.getString("logradouro");
                    String complementoJson = json.getString("complemento");
                    String bairroJson = json.getString("bairro");
                    String localidadeJson = json.getString("localidade");
                    String ufJson = json.getString("uf");


                    // The CEP field takes the service's formatting of the code.
                    cep.setText(cepJson);
                    // Address fields are overwritten only when the service returns something other
                    // than an empty or blank value; the state is always overwritten.
                    if(!logradouroJson.trim().isEmpty()){rua.setText(logradouroJson);}
                    if(!complementoJson.trim().isEmpty()){complemento.setText(complementoJson);}
                    if(!bairroJson.trim().isEmpty()){bairro.setText(bairroJson);}
                    if(!localidadeJson.trim().isEmpty()){cidade.setText(localidadeJson);}
                    estado.setText(ufJson);
                } catch (JSONException e) {
                    // A malformed or incomplete response is only logged; the user sees no message.
                    e.printStackTrace();
                }
            }
        }
    }

}
