/*
 * Shows and edits one group: the group selected in Referencias.grupo is watched live, and each
 * update refreshes the title bar, name, description and blurred cover, shows or hides owner-only
 * controls, and binds the add-member, save and delete handlers again. A membership list is set up
 * once, after the first group load, and kept in sync by its own listener. The owner can crop a new
 * picture, which is uploaded to storage; its download URL is written back to the group, which
 * fires the group listener again. The field grupo holds the latest snapshot that every handler
 * reads, and onDestroy detaches both live listeners.
 */
package dws.spotparty.interfaces;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import dws.spotparty.R;
import dws.spotparty.adaptadores.AdaptadorUsersGrupo;
import dws.spotparty.assistentes.BlurBuilder;
import dws.spotparty.assistentes.EnviarNotificacao;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.objetos.Grupo;
import dws.spotparty.objetos.Usuario;
import dws.spotparty.objetos.UsuarioGrupo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class GrupoInfoActivity extends AppCompatActivity {

    /**
     * Request code that tags the storage permission request made by verificaPermissao.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Checks only the write permission and, if it is missing, asks for both read and write. The
     * request is asynchronous, so the method returns at once; the crop screen that the picture
     * click handler starts right after it opens without waiting for the user's answer.
     */
    public static void verificaPermissao(Activity activity){
        int PermForGaleria = ActivityCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(PermForGaleria != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(activity,PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
        }
    }
    /**
     * bgGrupo shows the blurred cover. perfGrupo is the round picture in the custom action bar;
     * the crop preview replaces it, and an upload failure restores it.
     */
    private ImageView bgGrupo, perfGrupo;
    /**
     * The reference and listener are kept so onDestroy can detach them. listenerUsers stays null
     * until carregarUsers runs, which guards both the one-time list setup and onDestroy's removal.
     */
    private DatabaseReference refGrupo;
    private ValueEventListener listenerGrupo;
    private Query queryUsers;
    private ValueEventListener listenerUsers;
    private Grupo grupo;
    /**
     * Blocks special characters in the nickname field: returning "" drops the inserted text, and
     * null accepts it unchanged. The test asks whether the whole inserted text occurs inside the
     * forbidden string, so typing "#" is dropped, typing "a" is kept, and pasting "ab#" is kept
     * because "ab#" is not a substring of it.
     */
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source != null && "~#^|$%&*!/\\<>".contains("" + source)) {
                return "";
            }
            return null;
        }
    };
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_grupo);
        bgGrupo = (ImageView) findViewById(R.id.bgGrupo);
        final AutoCompleteTextView nick = (AutoCompleteTextView) findViewById(R.id.nick);
        final ImageView addParticipante = (ImageView)findViewById(R.id.addParticipante);
        final RelativeLayout sudo = (RelativeLayout)findViewById(R.id.sudo);
        final TextView salvar = (TextView)findViewById(R.id.salvar);
        final TextView deletar = (TextView)findViewById(R.id.deletar);
        final LinearLayout edit = (LinearLayout)findViewById(R.id.edit);
        final EditText nomeGrupo = (EditText)findViewById(R.id.nomeGrupo);
        final EditText bioGrupo = (EditText)findViewById(R.id.bioGrupo);

        final ImageView iv2 = (ImageView)findViewById(R.id.iv2);
        final TextView ngrupo = (TextView)findViewById(R.id.ngrupo);
        final ImageView eimg = (ImageView)findViewById(R.id.eimg);
        final RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.fecha);

        // v is the custom action-bar layout, inflated without a parent because barra installs it
        // with setCustomView. nome, bio and perfGrupo live inside it, not in the activity layout.
        LayoutInflater inflater = LayoutInflater.from(this);
        final View v = inflater.inflate(R.layout.titulo_cursivo_grupo,null);
        perfGrupo = (ImageView)v.findViewById(R.id.iv);
        final TextView nome = (TextView)v.findViewById(R.id.nome);
        final TextView bio = (TextView)v.findViewById(R.id.bio);
        ImageView certificado = (ImageView)v.findViewById(R.id.badge);

        certificado.setVisibility(View.GONE);
        nick.setFilters(new InputFilter[]{filter});
        nick.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke starts a new read of the whole users node, and the listener
                // removes itself after its first delivery, so each keystroke makes one read.
                // Suggestions leave out the signed-in user and empty nicknames and keep nicknames
                // whose "@" form starts with the typed text: "@an" matches a user named ana, while
                // plain "an" matches nobody, because the compared text always begins with "@".
                final DatabaseReference refUs = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-db.example/users/");
                ValueEventListener eventListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        ArrayList<Usuario> users = new ArrayList<>();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            Usuario u = snapshot.getValue(Usuario.class);
                            String compara = "@" + u.getNickname();
                            if (!u.getUid().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                if (compara.startsWith(charSequence.toString()) && !u.getNickname().equals("")) {
                                    users.add(u);
                                }
                            }
                        }
                        nick.setAdapter(getNick(GrupoInfoActivity.this, users));
                        refUs.removeEventListener(this);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                };
                refUs.addValueEventListener(eventListener);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Listens to the single group node keyed by the selected group's code. It fires once with
        // the current data and again after every change, including this screen's own saves,
        // picture uploads and deletion.
        refGrupo = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-db.example/grupos/" + Referencias.grupo.getCodigo());
        listenerGrupo = refGrupo.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When the node is gone, getValue returns null, the calls below throw, and the
                // catch closes the screen. This is how the screen ends after the group is deleted,
                // by this user or anyone else.
                grupo = dataSnapshot.getValue(Grupo.class);
                try {
                    // Proceeds only when the loaded group's code matches the one selected in
                    // Referencias.grupo.
                    if (grupo.getCodigo().equals(Referencias.grupo.getCodigo())) {

                        // Only the group's creator, whose uid equals the signed-in user's, sees
                        // the admin, edit, delete and picture-edit controls. Everyone else has
                        // them hidden and sees a centered title.
                        if (grupo.getUid().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                            sudo.setVisibility(View.VISIBLE);
                            edit.setVisibility(View.VISIBLE);
                            deletar.setVisibility(View.VISIBLE);
                            eimg.setVisibility(View.VISIBLE);
                            ngrupo.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                        }else{
                            sudo.setVisibility(View.GONE);
                            edit.setVisibility(View.GONE);
                            deletar.setVisibility(View.GONE);
                            eimg.setVisibility(View.GONE);
                            ngrupo.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }

                        barra(grupo, v);
                        nomeGrupo.setText(grupo.getNome());
                        bioGrupo.setText(grupo.getDescricao());

                        // Names longer than 55 characters show their first 50 plus "...": a
                        // 60-character name becomes 50 characters and "...", while a 55-character
                        // name is shown whole. nome is the same title view that barra filled just
                        // above, so this text replaces barra's 15-character version.
                        if (grupo.getNome().length() > 55) {
                            nome.setText(String.format("%s...", grupo.getNome().substring(0, 50)));
                            ngrupo.setText(nome.getText());
                        } else {
                            nome.setText(grupo.getNome());
                            ngrupo.setText(nome.getText());
                        }
                        // Applies the same 55/50 cut to the description on the action-bar bio
                        // line. The edit field above still receives the full text.
                        if (grupo.getDescricao().length() > 55) {
                            bio.setText(String.format("%s...", grupo.getDescricao().substring(0, 50)));
                        } else {
                            bio.setText(grupo.getDescricao());
                        }

                        //Instancia Target
                        final Target target = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                // Receives the 600x600 cover bitmap, blurs it with BlurBuilder and
                                // shows it as the background. The failure and placeholder
                                // drawables go to bgGrupo as they are.
                                Bitmap fundo = BlurBuilder.blur(GrupoInfoActivity.this, bitmap);
                                bgGrupo.setImageBitmap(fundo);

                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                bgGrupo.setImageDrawable(errorDrawable);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                bgGrupo.setImageDrawable(placeHolderDrawable);
                            }
                        };
                        // Hides the icon first and then shows it for the owner, so the icon
                        // follows ownership again on every update.
                        eimg.setVisibility(View.GONE);
                        if (grupo.getUid().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                            eimg.setVisibility(View.VISIBLE);
                        }
                        eimg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Checks ownership again at click time, because grupo may have
                                // changed after the handler was bound. It then pulses the icon,
                                // asks for storage permission and opens the crop screen with an
                                // oval 1:1 crop; the result arrives in onActivityResult.
                                if(grupo.getUid().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                    eimg.setVisibility(View.VISIBLE);
                                    anim(eimg);
                                    GrupoInfoActivity.verificaPermissao(GrupoInfoActivity.this);
                                    CropImage.activity()
                                            .setGuidelines(CropImageView.Guidelines.ON)
                                            .setCropShape(CropImageView.CropShape.OVAL)
                                            .setAspectRatio(200, 200)
                                            .setAutoZoomEnabled(true)
                                            .start(GrupoInfoActivity.this);
                                }
                            }
                        });
                        // Picasso holds targets only weakly, so the tag keeps a strong reference
                        // to the Target until the load finishes.
                        bgGrupo.setTag(target);
                        // The same image URL is loaded at three sizes: 600 for the blurred
                        // background, 200 for the action-bar picture and 400 for iv2.
                        Picasso.with(GrupoInfoActivity.this).load(grupo.getImagem()).resize(600, 600).into(target);
                        //Carregar foto
                        Picasso.with(GrupoInfoActivity.this).load(grupo.getImagem()).resize(200, 200).into(perfGrupo);
                        Picasso.with(GrupoInfoActivity.this).load(grupo.getImagem()).resize(400, 400).into(iv2);

                        // The group listener runs on every change, so the membership list is built
                        // only on the first pass.
                        if (listenerUsers == null) carregarUsers();

                        addParticipante.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Adds a member by exact nickname. It reads all users once, strips
                                // every "@" from the field and compares the result with each
                                // nickname. Each match gets a membership entry under the group's
                                // code, keyed by the user's uid with role "user", followed by a
                                // notification carrying the group's name, image and code. setValue
                                // replaces any existing entry for that uid, so adding a current
                                // member again resets their role to "user".
                                final DatabaseReference ref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-db.example/gruposUsers/" + grupo.getCodigo());
                                FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-db.example/users/").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        for (DataSnapshot user : dataSnapshot.getChildren()){
                                            Usuario u = user.getValue(Usuario.class);
                                            if (u.getNickname().equals(nick.getText().toString().replace("@", ""))){
                                                // With an empty field the stripped text is "", so
                                                // this else branch is reached only for users whose
                                                // nickname is empty, and each such user shows the
                                                // Snackbar.
                                                if (!nick.getText().toString().equals("")){
                                                    UsuarioGrupo usu = new UsuarioGrupo();
                                                    usu.setFuncao("user");
                                                    usu.setGid(grupo.getCodigo());
                                                    usu.setUid(u.getUid());
                                                    ref.child(u.getUid()).setValue(usu.toMap());
                                                    EnviarNotificacao.enviar(EnviarNotificacao.criarNotificacao(grupo.getNome(), "Você foi adicionado ao grupo " + grupo.getNome(), grupo.getImagem(), "grupo", usu.getUid(), grupo.getCodigo()));

                                                    nick.setText("");
                                                }else{
                                                    Snackbar.make(nick, "Digite uma mensagem", Snackbar.LENGTH_LONG).show();
                                                }
                                            }
                                        }

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        });

                        salvar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                anim(view);
                                DatabaseReference br = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-db.example/grupos/");
                                // Saving requires both name and description to be non-empty. It
                                // builds a new Grupo that copies the code, image, creator uid and
                                // type from the loaded group and takes the name and description
                                // from the fields. Referencias.grupo is replaced before the write,
                                // and updateChildren merges only the keys in the map into the
                                // group node.
                                if (!nomeGrupo.getText().toString().equals("") && !bioGrupo.getText().toString().equals("")) {
                                    Grupo grupoNovo = new Grupo();
                                    grupoNovo.setNome(nomeGrupo.getText().toString());
                                    grupoNovo.setCodigo(grupo.getCodigo());
                                    grupoNovo.setImagem(grupo.getImagem());
                                    grupoNovo.setUid(grupo.getUid());
                                    grupoNovo.setTipo(grupo.getTipo());
                                    grupoNovo.setDescricao(bioGrupo.getText().toString());
                                    Referencias.grupo = grupoNovo;
                                    br.child(grupo.getCodigo()).updateChildren(grupoNovo.toMap());
                                } else {
                                    Snackbar.make(deletar, "Preencha todos os campos.", Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        });


                        deletar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                anim(view);
                                // Removes the membership list and then the group node, both keyed
                                // by the code, and closes the screen without waiting for either
                                // removal to complete.
                                DatabaseReference br = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-db.example/gruposUsers/");
                                DatabaseReference br2 = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-db.example/grupos/");
                                br.child(grupo.getCodigo()).removeValue();
                                br2.child(grupo.getCodigo()).removeValue();
                                finish();
                            }
                        });
                    }
                } catch (Exception e) {
                    finish();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Builds the dropdown items in the users' order, each as "@" plus the nickname. This is the
     * form the field holds once a suggestion is picked, which the add handler's "@" stripping
     * relies on.
     */
    private ArrayAdapter<String> getNick(Context context, ArrayList<Usuario> users) {
        List<String> usus = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            usus.add(i, "@" + users.get(i).getNickname());
        }
        return new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, usus);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the crop screen's result. On success the cropped file's URI is previewed at
        // once in perfGrupo and then uploaded under the loaded group's code. On a crop error only
        // a message is printed, and other result codes are ignored.
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK){
                Uri uri = result.getUri();

                perfGrupo.setImageURI(uri);
                perfGrupo.setTag("");
                processo(uri, grupo.getCodigo());

            }else if  (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
                System.out.println("Falha ao carregar a imagem");
            }
        }
    }

    /**
     * Uploads the picture to capaGrupo/<code>.jpg, so a new upload for the same group overwrites
     * the previous file. The progress dialog is created up front but first shown on the first
     * progress event, and the user cannot cancel it. Both failure and success dismiss it.
     */
    public void processo(final Uri uri, final String codigo){
        FirebaseStorage fb = FirebaseStorage.getInstance();
        StorageReference ref = fb.getReferenceFromUrl("gs://app-storage.example");
        final StorageReference storageReference = ref.child("capaGrupo/"+codigo+".jpg");

        UploadTask ul = storageReference.putFile(uri);

        final ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Carregando imagem...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        ul.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                mProgressDialog.show();


            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                System.out.println("Upload is paused");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                System.out.println("Falha ao carregar a imagem");
                mProgressDialog.dismiss();
                // On failure the preview is rolled back by loading the stored group image again.
                Picasso.with(GrupoInfoActivity.this).load(grupo.getImagem()).resize(200, 200).into(perfGrupo);
                Snackbar.make(bgGrupo, "Falha ao carregar a imagem", Snackbar.LENGTH_LONG).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                mProgressDialog.dismiss();
                // A URL de download só fica disponível de forma assíncrona
                taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri url) {
                        // Writes the download URL to the group's imagem field. That write fires
                        // the group listener, which loads the cover and both pictures again from
                        // the new URL, and Referencias.grupo is updated to match.
                        DatabaseReference reference = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-db.example/grupos/");
                        Map<String, Object> mp = new HashMap<>();
                        mp.put("imagem", url.toString());
                        reference.child(codigo).updateChildren(mp);
                        Referencias.grupo.setImagem(url.toString());
                    }
                });
            }
        });
    }
    /**
     * Switches the action bar to the custom view v and hides the default title. Names longer than
     * 15 characters are cut to 15 plus "...": "Festa de Aniversário" (20 characters) becomes
     * "Festa de Aniver...".
     */
    private void barra(Grupo grupo, View v){
        this.getSupportActionBar().setDisplayShowCustomEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (grupo.getNome().length() > 15){
            ((TextView)v.findViewById(R.id.nome)).setText(String.format("%s...", grupo.getNome().substring(0, 15)));
        }else{
            ((TextView)v.findViewById(R.id.nome)).setText(grupo.getNome());
        }
        this.getSupportActionBar().setCustomView(v);
        this.getSupportActionBar();
    }
    /**
     * Builds the member list: a one-column vertical staggered grid, and an AdaptadorUsersGrupo
     * wrapped in a scale-in animation adapter (overshoot, 800 ms, animating every bind rather than
     * only the first). A live query on the group's membership node fills it.
     */
    private void carregarUsers(){
        RecyclerView mRecycler = (RecyclerView)findViewById(R.id.recyclerParticipantes);

        // Layout Managers:
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(staggeredGridLayoutManager);


        final List<UsuarioGrupo> usuarios = new ArrayList<>();
        DatabaseReference reference = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-db.example/gruposUsers/" + Referencias.grupo.getCodigo());
        // Criar o adapter

        final AdaptadorUsersGrupo adaptadorMembros = new AdaptadorUsersGrupo(usuarios, this);
        // Definindo a animação do adaptador.. nesse caso esta usando a ScaleIN
        mRecycler.setNestedScrollingEnabled(true);
        mRecycler.setHasFixedSize(false);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(adaptadorMembros);
        scaleAdapter.setInterpolator(new OvershootInterpolator());
        scaleAdapter.setDuration(800);
        scaleAdapter.setFirstOnly(false);
        mRecycler.setAdapter(scaleAdapter);

        queryUsers = reference.orderByChild("codigo");
        listenerUsers = queryUsers.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each delivery rebuilds the list from scratch: it clears the list and notifies,
                // then adds each entry unless one equal to it was already added in this round. If
                // equals throws, the scan stops with add still false, so the entry is added
                // anyway. Each insertion is notified on its own so the animation adapter plays per
                // item.
                usuarios.clear();
                adaptadorMembros.notifyDataSetChanged();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()){
                    UsuarioGrupo u = snapshot.getValue(UsuarioGrupo.class);
                    boolean add = false;
                    for (int i = 0; i < usuarios.size(); i++){
                        try{
                            if (u.equals(usuarios.get(i))){
                                add = true;
                                break;
                            }

                        }catch (Exception e){
                            break;
                        }
                    }

                    if (!add){
                        usuarios.add(u);
                        adaptadorMembros.notifyItemInserted(usuarios.size()-1);
                    }

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    /**
     * Plays the image_click animation on the view, using an InterpoladorAnimacao built from the
     * two values shown. The save and delete buttons and the picture icon use it as click feedback.
     */
    public void anim(View view){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.image_click);
        InterpoladorAnimacao interpolator = new InterpoladorAnimacao(0.2, 20.0);
        animation.setInterpolator(interpolator);
        view.startAnimation(animation);
    }

    /**
     * Detaches the live listeners so their callbacks no longer reach this finished activity. The
     * members listener is removed only if carregarUsers ever ran.
     */
    @Override
    protected void onDestroy() {
        if (listenerGrupo != null) refGrupo.removeEventListener(listenerGrupo);
        if (listenerUsers != null) queryUsers.removeEventListener(listenerUsers);
        super.onDestroy();
    }
}
