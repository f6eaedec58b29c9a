/*
 * Shows one event record from the Firebase Realtime Database node eventosLocais/<codigo> in a form
 * where the user can change its name, address, type and cover image, or delete it. onCreate wires
 * the views, shows a first-run tutorial, asks for permissions, sets up the type buttons and then
 * calls carregaItens. That method reads the record once, fills the form and only then installs the
 * save, change-image and delete handlers, because all three read the loaded record. Saving either
 * writes the edited record straight back, or first uploads a cropped image through processo and
 * stores its download URL. The fields eventoLocal, tipo and selectedImagePath, plus the tag of
 * imgMapa, carry the state these steps share.
 */
package dws.spotparty.interfaces;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import dws.spotparty.R;
import dws.spotparty.assistentes.CortarImagens;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.assistentes.Tutoriais;
import dws.spotparty.objetos.EventoLocal;

/**
 * Every database write here goes through EventoLocal.toMap and setValue on eventosLocais/<codigo>,
 * so the node is replaced with the edited copy rather than patched field by field.
 */
public class EditarEventoActivity extends AppCompatActivity {

    /**
     * Passed whole to requestPermissions by verificaPermissao, so the one prompt asks for the
     * location permissions as well as the storage ones.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Request code sent with the permission request in verificaPermissao.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    private RelativeLayout alterarImagem, tutorial;
    private EditText nomeEventoLocal, enderecoEvento;
    private ImageView salvar, deletar;
    private PorterShapeImageView imgMapa;
    /**
     * The record as it was loaded; it stays null until the first snapshot arrives, and both save
     * paths copy every field they do not edit from it.
     */
    private EventoLocal eventoLocal;
    /**
     * Type string that gets saved. It starts as the loaded record's type, and each tap on a type
     * button replaces it with one of MUSICA, BEBIDAS, COMIDAS or GAMES.
     */
    private String tipo;
    private TextView tipoEventoBebidas, tipoEventoComida, tipoEventoGames, tipoEventoMusica, erro;
    /**
     * Uri of the last successful crop, or null if none has finished yet; the save handler uploads
     * it only when the image tag is empty.
     */
    private Uri selectedImagePath;

    /**
     * Only the write-storage permission is checked, but when it is missing the whole
     * PERMISSIONS_STORAGE list is requested with REQUEST_EXTERNAL_STORAGE.
     */
    public static void verificaPermissao(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must define every id looked up below, because the later calls use these views
        // without null checks.
        setContentView(R.layout.activity_editar_eventos_locais);

        alterarImagem = findViewById(R.id.alterarImagem);
        nomeEventoLocal = findViewById(R.id.nomeEvento);
        tipoEventoBebidas = findViewById(R.id.bebidas);
        enderecoEvento = findViewById(R.id.endEvento);
        tipoEventoMusica = findViewById(R.id.musica);
        tipoEventoComida = findViewById(R.id.comida);
        tipoEventoGames = findViewById(R.id.games);
        tutorial = findViewById(R.id.tutorial);
        deletar = findViewById(R.id.deletar);
        imgMapa = findViewById(R.id.imgMapa);
        salvar = findViewById(R.id.salvar);
        TextView ok = findViewById(R.id.ok);
        erro = findViewById(R.id.erro);
        ImageView voltar = findViewById(R.id.voltar);

        voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anim(v);
                finish();
            }
        });

        // The overlay appears until Tutoriais.setTutorial has stored this key, which the ok button
        // does, so it normally shows only on the first visit.
        if (!Tutoriais.verificaTutorial(EditarEventoActivity.this, "tutorial_edita_evento_local")) {
            tutorial.setVisibility(View.VISIBLE);

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tutorial.setVisibility(View.GONE);
                    Tutoriais.setTutorial(EditarEventoActivity.this, "tutorial_edita_evento_local");
                }
            });
        }

        // ADJUST_PAN moves the window when the keyboard opens instead of resizing it, so the form
        // keeps its layout while typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Asked on entry so storage access is already granted before the user picks an image to
        // crop.
        verificaPermissao(this);

        getSupportActionBar().hide();

        // The type listeners are installed before loading, so a tap before the snapshot arrives
        // still updates tipo; the loaded type then overwrites tipo when onDataChange runs.
        processaTipos();
        // The starting intent must carry extras, since getExtras() is dereferenced directly; if
        // the "codigo" key is missing, Referencias.EDITA_EVENTO is used as the record key.
        carregaItens(getIntent().getExtras().getString("codigo", Referencias.EDITA_EVENTO));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Only crop results are handled. A cancelled or failed crop leaves the image, tag and
        // selectedImagePath unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult croppedResult = CropImage.getActivityResult(result);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = croppedResult.getUri();
                imgMapa.setImageURI(resultUri);
                // An empty tag marks a freshly cropped image that still has to be uploaded. Save
                // reads it: a non-empty tag keeps the stored image, an empty one uploads
                // selectedImagePath once a crop has set it.
                imgMapa.setTag("");
                selectedImagePath = resultUri;
            }
        }
    }

    /**
     * Replaces the action bar title with an inflated view that shows getTitle(), and gives the bar
     * an elevation of 4.
     */
    private void configuraBarra() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.titulo_cursivo, null);

        TextView title = v.findViewById(R.id.title);

        title.setText(getTitle());
        getSupportActionBar().setCustomView(v);
        getSupportActionBar().setElevation(4);
    }

    public void carregaItens(String codigo) {
        // The record key is appended to the eventosLocais path. For example, codigo "42" reads the
        // node eventosLocais/42.
        DatabaseReference reference = FirebaseDatabase.getInstance().
                getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/eventosLocais/" + codigo);

        reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue maps the snapshot onto EventoLocal; the calls below assume the node
                // exists and has name, address, image and type values.
                eventoLocal = dataSnapshot.getValue(EventoLocal.class);

                nomeEventoLocal.setText(eventoLocal.getNome());
                enderecoEvento.setText(eventoLocal.getEnd());

                // Both watchers hide the validation error as soon as either field is edited, so
                // the message only stays visible until the next change.
                nomeEventoLocal.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        erro.setVisibility(View.GONE);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                enderecoEvento.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        erro.setVisibility(View.GONE);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // When the stored image equals one of these placeholder values or is empty, the
                // change-image control is made visible. Otherwise Picasso loads the stored image,
                // resized to 300 by 300 pixels, into imgMapa.
                if (eventoLocal.getImagem().equals("666") || eventoLocal.getImagem().equals("666") ||
                        eventoLocal.getImagem().equals("../perfil/projectavatar.svg") ||
                        eventoLocal.getImagem().equals("")) {
                    alterarImagem.setVisibility(View.VISIBLE);
                } else {
                    Picasso.with(EditarEventoActivity.this).load(eventoLocal.getImagem())
                            .resize(300, 300).into(imgMapa);
                }

                tipo = eventoLocal.getTipo();

                // The tag starts as the stored image value. A non-empty value keeps save on the
                // direct path until a crop resets the tag to "".
                imgMapa.setTag(eventoLocal.getImagem());

                // Only the stored type is coloured with the accent colour here. A type string
                // matching no case leaves every button unchanged, but tipo still holds that
                // string.
                switch (eventoLocal.getTipo()) {
                    case "MUSICA":
                        setTextViewDrawableColor(tipoEventoMusica, R.color.colorAccent, R.drawable.ic_musica_edita_evento);
                        break;

                    case "BEBIDAS":
                        setTextViewDrawableColor(tipoEventoBebidas, R.color.colorAccent, R.drawable.ic_bebidas_edita_evento);
                        break;

                    case "COMIDAS":
                        setTextViewDrawableColor(tipoEventoComida, R.color.colorAccent, R.drawable.ic_comer_edita_evento);
                        break;

                    case "GAMES":
                        setTextViewDrawableColor(tipoEventoGames, R.color.colorAccent, R.drawable.ic_games_edita_evento);
                        break;
                }
                salvar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        anim(v);

                        // Only exactly empty strings fail the check; text is not trimmed, so a
                        // name made of one space passes.
                        if (nomeEventoLocal.getText().toString().equals("") || enderecoEvento.getText().toString().equals("")) {
                            erro.setVisibility(View.VISIBLE);
                        } else {
                            erro.setVisibility(View.GONE);
                            // A non-empty tag, or no cropped image (a stored empty image), means
                            // no new image was picked, so the stored image value is copied
                            // unchanged and nothing is uploaded.
                            if (!imgMapa.getTag().equals("") || selectedImagePath == null) {

                                // Direct path. For example, with a stored image value of "" and no
                                // crop, the tag is "" but selectedImagePath is null, so this
                                // branch runs and "" is written back as the image.
                                DatabaseReference reference1 = FirebaseDatabase.getInstance().
                                        getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/eventosLocais/");

                                // A fresh object is built instead of mutating eventoLocal. Only
                                // name, address and type come from the form; every other field is
                                // copied from the loaded record.
                                EventoLocal eventoLocal1 = new EventoLocal();
                                eventoLocal1.setTipo(tipo);
                                eventoLocal1.setCodigo(eventoLocal.getCodigo());
                                eventoLocal1.setData(eventoLocal.getData());
                                eventoLocal1.setDeslike(eventoLocal.getDeslike());
                                eventoLocal1.setLike(eventoLocal.getLike());
                                eventoLocal1.setHora(eventoLocal.getHora());
                                eventoLocal1.setEnd(enderecoEvento.getText().toString());
                                eventoLocal1.setPessoas(eventoLocal.getPessoas());
                                eventoLocal1.setNome(nomeEventoLocal.getText().toString());
                                eventoLocal1.setUid(eventoLocal.getUid());
                                eventoLocal1.setImagem(eventoLocal.getImagem());

                                // finish runs right after setValue without waiting for the write
                                // to complete, so a failed write is not reported on this screen.
                                reference1.child(eventoLocal.getCodigo()).setValue(eventoLocal1.toMap());
                                finish();

                            } else {
                                processo(selectedImagePath);
                            }
                        }
                    }
                });

                alterarImagem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        anim(v);
                        // The crop screen is launched right after the permission request without
                        // waiting for the user's answer.
                        verificaPermissao(EditarEventoActivity.this);
                        carregaFoto();

                    }
                });

                deletar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        anim(v);
                        DatabaseReference reference = FirebaseDatabase.getInstance().
                                getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/eventosLocais/");
                        // Deletes the whole record node; the activity closes without waiting for
                        // the removal to complete.
                        reference.child(eventoLocal.getCodigo()).removeValue();
                        NotificationManager notificationManager = (NotificationManager)
                                getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        // The notification id is the record key parsed as a decimal int. For
                        // example, "42" cancels notification 42. A key that is not numeric, or is
                        // outside int range, throws NumberFormatException before finish runs.
                        notificationManager.cancel(Integer.parseInt(eventoLocal.getCodigo()));
                        finish();
                    }
                });
                // Removing the listener after the first snapshot makes this a single read. Later
                // remote changes will not refill the fields or add the watchers and click handlers
                // a second time.
                reference.removeEventListener(this);
            }

            // On a read failure nothing is filled in and the save, change-image and delete buttons
            // are left without handlers.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    public void carregaFoto() {
        // Opens the image cropper with an oval crop shape; its result is handled in
        // onActivityResult when it comes back with CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CortarImagens.cortar(this, null, false, CropImageView.CropShape.OVAL);
    }

    public void processo(Uri file) {
        StorageReference storageRef = FirebaseStorage.getInstance().
                getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com");
        // The object name depends only on the record key, so each new cover upload for the same
        // event overwrites capas_eventos/<codigo>.jpg.
        StorageReference capaRef = storageRef.child("capas_eventos/" + eventoLocal.getCodigo() + ".jpg");

        UploadTask uploadTask = capaRef.putFile(file);
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Carregando imagem...");
        progress.setIndeterminate(true);
        // The dialog cannot be cancelled by the user and is first shown by the progress callback;
        // later show calls on a dialog that is already showing change nothing.
        progress.setCancelable(false);
        // Register observers to listen for when the upload is done or if it fails
        uploadTask.
                addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        progress.show();
                    }
                }).
                addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                        // A paused upload only logs; the dialog stays open until the upload fails
                        // or succeeds.
                        System.out.println("Upload is paused");
                    }
                }).
                addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // Handle unsuccessful uploads
                        System.out.println("Falha ao carregar a imagem");
                        Snackbar.make(imgMapa, "Falha ao carregar a imagem.", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        // On failure the activity stays open with the cropped image and
                        // selectedImagePath intact, so pressing save again retries the upload.
                        progress.dismiss();
                    }
                }).
                addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                        // The dialog closes before the download URL is fetched. If that fetch
                        // fails, no listener handles it, and the record is not written.
                        progress.dismiss();
                        // Get a URL to the uploaded content
                        taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri downloadUrl) {
                                // The tag now holds the download Uri itself; toString() below
                                // turns it into the URL string that is saved as the image.
                                imgMapa.setTag(downloadUrl);
                                DatabaseReference reference = FirebaseDatabase.getInstance().
                                        getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/eventosLocais/");

                                // Same copy as the direct save path, except that the image value
                                // comes from the uploaded file's URL instead of the stored value.
                                EventoLocal eventoLocal1 = new EventoLocal();
                                eventoLocal1.setTipo(tipo);
                                eventoLocal1.setCodigo(eventoLocal.getCodigo());
                                eventoLocal1.setData(eventoLocal.getData());
                                eventoLocal1.setDeslike(eventoLocal.getDeslike());
                                eventoLocal1.setLike(eventoLocal.getLike());
                                eventoLocal1.setHora(eventoLocal.getHora());
                                eventoLocal1.setEnd(enderecoEvento.getText().toString());
                                eventoLocal1.setPessoas(eventoLocal.getPessoas());
                                eventoLocal1.setNome(nomeEventoLocal.getText().toString());
                                eventoLocal1.setUid(eventoLocal.getUid());
                                eventoLocal1.setImagem(imgMapa.getTag().toString());

                                reference.child(eventoLocal.getCodigo()).setValue(eventoLocal1.toMap());
                                finish();
                            }
                        });
                    }
                });
    }

    private void setTextViewDrawableColor(TextView textView, int color, int icone) {
        // getColor(int) resolves the colour resource id; the same colour is applied to both the
        // text and the icon.
        textView.setTextColor(getResources().getColor(color));
        textView.setCompoundDrawablesWithIntrinsicBounds(icone, 0, 0, 0);
        // After setCompoundDrawablesWithIntrinsicBounds only the left slot holds a drawable.
        // SRC_IN tints its opaque pixels with the colour and keeps the icon's shape.
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(
                        getResources().getColor(color), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Each of the four listeners colours its own button with the accent colour and resets the
     * other three to colorSecondary, so exactly one type looks selected. Each then sets tipo to
     * the same string the switch in carregaItens matches. The choice is kept only in memory until
     * save.
     */
    private void processaTipos() {
        tipoEventoBebidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextViewDrawableColor(tipoEventoMusica, R.color.colorSecondary, R.drawable.ic_musica_edita_evento);
                setTextViewDrawableColor(tipoEventoComida, R.color.colorSecondary, R.drawable.ic_comer_edita_evento);
                setTextViewDrawableColor(tipoEventoBebidas, R.color.colorAccent, R.drawable.ic_bebidas_edita_evento);
                setTextViewDrawableColor(tipoEventoGames, R.color.colorSecondary, R.drawable.ic_games_edita_evento);

                tipo = "BEBIDAS";
            }
        });

        tipoEventoComida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextViewDrawableColor(tipoEventoMusica, R.color.colorSecondary, R.drawable.ic_musica_edita_evento);
                setTextViewDrawableColor(tipoEventoComida, R.color.colorAccent, R.drawable.ic_comer_edita_evento);
                setTextViewDrawableColor(tipoEventoBebidas, R.color.colorSecondary, R.drawable.ic_bebidas_edita_evento);
                setTextViewDrawableColor(tipoEventoGames, R.color.colorSecondary, R.drawable.ic_games_edita_evento);

                tipo = "COMIDAS";
            }
        });

        tipoEventoGames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextViewDrawableColor(tipoEventoMusica, R.color.colorSecondary, R.drawable.ic_musica_edita_evento);
                setTextViewDrawableColor(tipoEventoComida, R.color.colorSecondary, R.drawable.ic_comer_edita_evento);
                setTextViewDrawableColor(tipoEventoBebidas, R.color.colorSecondary, R.drawable.ic_bebidas_edita_evento);
                setTextViewDrawableColor(tipoEventoGames, R.color.colorAccent, R.drawable.ic_games_edita_evento);

                tipo = "GAMES";
            }
        });

        tipoEventoMusica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextViewDrawableColor(tipoEventoMusica, R.color.colorAccent, R.drawable.ic_musica_edita_evento);
                setTextViewDrawableColor(tipoEventoComida, R.color.colorSecondary, R.drawable.ic_comer_edita_evento);
                setTextViewDrawableColor(tipoEventoBebidas, R.color.colorSecondary, R.drawable.ic_bebidas_edita_evento);
                setTextViewDrawableColor(tipoEventoGames, R.color.colorSecondary, R.drawable.ic_games_edita_evento);

                tipo = "MUSICA";
            }
        });
    }

    public void anim(View view) {
        // Loads the image_click animation and plays it on the tapped view, with an
        // InterpoladorAnimacao built from the arguments 0.2 and 20 as its interpolator.
        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.image_click);
        InterpoladorAnimacao interpolator = new InterpoladorAnimacao(0.2, 20);
        anim.setInterpolator(interpolator);
        view.startAnimation(anim);
    }

}
