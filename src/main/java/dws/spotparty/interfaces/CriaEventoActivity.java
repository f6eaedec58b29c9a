/*
 * Runs the screen for creating a local event, which collects a name, a date, an address, a
 * category and a cropped cover image. A location client fills the address from the last known
 * position through reverse geocoding. On save, criarEvento checks the fields and processo uploads
 * the image to Firebase Storage. Once the image is stored, processo writes an event, a public
 * group and an admin membership to the Realtime Database, all under one timestamp key, and then
 * closes the screen. The callbacks share state through fields: tipo is set by the category taps,
 * selectedImagePath by a finished crop, and tsLong by processo before its upload listeners read
 * it.
 */
package dws.spotparty.interfaces;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import dws.spotparty.R;
import dws.spotparty.assistentes.CortarImagens;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.assistentes.Tutoriais;
import dws.spotparty.dialogos.DialogoData;
import dws.spotparty.objetos.EventoLocal;
import dws.spotparty.objetos.Grupo;
import dws.spotparty.objetos.UsuarioGrupo;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves as its own GoogleApiClient callback target, so connection events for the location client
 * arrive at onConnected and the two empty handlers below.
 */
public class CriaEventoActivity extends AppCompatActivity implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
        com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
{

    /**
     * Request code for the Play services error dialog; onActivityResult reacts only to the crop
     * request code, so a result under this code goes to the superclass alone.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    /**
     * Stays null when Play services were unavailable in onCreate; onStart and onStop check for
     * that before connecting or disconnecting.
     */
    private GoogleApiClient mGoogleApiClient;


    /**
     * Set only by a successful crop in onActivityResult and then used as the upload source in
     * processo; it is null until a crop finishes.
     */
    private Uri selectedImagePath;
    private ImageView imagem;
    private EditText nome, end;
    private TextView data;
    /**
     * Seconds since the epoch, taken at upload time; its string is the one key shared by the
     * storage file, the event, the group and the membership entry.
     */
    private Long tsLong;
    /**
     * Category chosen in processaTipos, one of BEBIDAS, COMIDAS, GAMES or MUSICA; it is null until
     * a category is tapped.
     */
    private String tipo;

    private TextView tipoEventoMusica, tipoEventoComida, tipoEventoBebidas, tipoEventoGames;
    private RelativeLayout tutorial;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_criar_eventos_locais);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ImageView alterar = (ImageView) findViewById(R.id.alterarImagem);
        tipoEventoBebidas = (TextView) findViewById(R.id.bebidas);
        tipoEventoMusica = (TextView) findViewById(R.id.musica);
        tipoEventoComida = (TextView) findViewById(R.id.comida);
        tipoEventoGames = (TextView) findViewById(R.id.games);
        tutorial = (RelativeLayout) findViewById(R.id.tutorial);
        ImageView cancelar = (ImageView) findViewById(R.id.cancelar);
        data = (TextView) findViewById(R.id.dataEvento);
        nome = (EditText) findViewById(R.id.nomeEvento);
        imagem = (ImageView) findViewById(R.id.imgMapa);
        end = (EditText) findViewById(R.id.endEvento);
        TextView salvar = (TextView) findViewById(R.id.salvar);
        TextView okTutorial = (TextView) findViewById(R.id.ok);

        nome.setHorizontallyScrolling(false);
        nome.setLines(1);

        // The client is built only here; the checkPlayServices call in onResume does not build
        // one, so a screen created without Play services never gets location.
        if (checkPlayServices())
            buildGoogleApiClient();

        // Tutoriais keeps a flag under this key; the OK button sets it, so the overlay appears
        // only until it is dismissed once.
        if (!Tutoriais.verificaTutorial(this, "tutorial_cria_evento_local")) {
            tutorial.setVisibility(View.VISIBLE);
            okTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tutorial.setVisibility(View.GONE);
                    Tutoriais.setTutorial(CriaEventoActivity.this, "tutorial_cria_evento_local");
                }
            });
        }

        // The default date is today as day/month/year with no zero padding; Calendar.MONTH counts
        // from 0, hence the +1, so the fifth day of the third month shows as 5/3/ followed by the
        // year.
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        String dataString = c.get(Calendar.DATE)+"/"+(c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.YEAR);
        data.setText(dataString);
        data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // criarEvento reads the date only as the text of this view, so whatever the dialog
                // leaves there is what gets saved.
                new DialogoData().show(getSupportFragmentManager(), "data");
            }
        });

        salvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                criarEvento(view);
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anim(view);
                finish();
            }
        });

        alterar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anim(view);
                // The permission request is asynchronous, so the crop screen opens at once without
                // waiting for the user's answer.
                verificaPermissao(CriaEventoActivity.this);
                carregaFoto();
            }
        });

        // At startup, asks for the storage and location group whenever write storage is not yet
        // granted.
        verificaPermissao(this);
        processaTipos();
        configuraBarra();

    }

    // Função acionada pelo CortarImagem
    // Acontece depois do recorte da imagem
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results are passed to the superclass only, and a cancelled crop leaves the
        // current image and path as they were.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // A cancelled or failed crop still yields a result object, but only RESULT_OK replaces
            // the image.
            if (resultCode==RESULT_OK) {
                Uri resultUri = result.getUri();
                imagem.setImageURI(resultUri);
                selectedImagePath = resultUri;
            }
        }
    }

    /*Permissões pedidas para acessar a camera, salvar e
     *LOCALIZAÇÃO*/
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Requested together by verificaPermissao, whose check looks only at write storage; this whole
     * list is therefore asked for only while that one permission is missing.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    //LOCALIZAÇÃO//

    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        // Fills the address field every time the client connects; since onStart reconnects,
        // returning to this screen replaces any address the user typed.
        displayLocation();
    }

    @Override
    public void onConnectionSuspended(int i)
    {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Connecting here and disconnecting in onStop ties location lookups to the time the screen is
     * visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the Play services dialog again on every resume while the services are missing; the
        // returned value is ignored here.
        checkPlayServices();
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Returns true only for SUCCESS; any other code returns false, and a user-recoverable one also
     * shows the resolution dialog.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    @SuppressWarnings({"MissingPermission"})
    private void displayLocation() {

        // Skips only when both fine and coarse location are denied; either grant is enough to read
        // the last location.
        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
            return;
        // The cached last fix, which can be null when none is known; the address field is then
        // left unchanged.
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            double latitude = mLastLocation.getLatitude();
            double longitude = mLastLocation.getLongitude();
            // The coordinates pass through strings and getEndereco parses them back, e.g. latitude
            // -23.5 becomes "-23.5" and then -23.5 again.
            end.setText(getEndereco(String.valueOf(latitude), String.valueOf(longitude)));
        }
    }

    /**
     * Checks each field and shows a Snackbar for every problem; a missing name, date, address or
     * category blocks the save, and processo starts only when none of these checks failed.
     */
    public void criarEvento(View view)
    {
        anim(view);
        // Becomes true on any blocking check or on an exception; only when it stays false does the
        // upload start.
        Boolean avisa = false;
        // If no crop has finished, selectedImagePath is null and its toString throws, so the
        // remaining checks are skipped and the catch blocks creation; tipo is likewise null until
        // a category is tapped, which also ends in the catch.
        try
        {
            // A falta de imagem só é avisada, não impede a criação
            if (selectedImagePath.toString().equals(""))
            {
                Snackbar.make(view, "Você não escolheu uma imagem!", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }

            if (nome.getText().toString().equals(""))
            {
                Snackbar.make(view, "Você não escolheu um nome!", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                avisa = true;
            }

            // The text 0/0/0 counts the same as an empty date.
            if (data.getText().toString().equals("") || data.getText().toString().equals("0/0/0"))
            {
                Snackbar.make(view, "Você não escolheu a data!", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                avisa = true;
            }

            if (end.getText().toString().equals(""))
            {
                Snackbar.make(view, "Você não escolheu o local!", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                avisa = true;
            }
            if(tipo.equals(""))
            {
                Snackbar.make(view, "Você não escolheu a categoria!", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                avisa = true;
            }
        }
        catch (Exception e)
        {
            Snackbar.make(view, "Informações inválidas.", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            avisa = true;
        }
        if(!avisa) {
            processo(selectedImagePath);
        }
    }

    /**
     * Replaces the action bar title with a custom view whose text is the activity title followed
     * by " Rolês", with a 4 elevation.
     */
    private void configuraBarra() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View view = LayoutInflater.from(this).inflate(R.layout.titulo_cursivo, null);
        TextView titulo = (TextView) view.findViewById(R.id.title);
        titulo.setText(String.format("%s Rolês", getTitle()));
        getSupportActionBar().setCustomView(view);
        getSupportActionBar().setElevation(4);
    }

    /**
     * Each listener paints its own option with colorAccent, resets the other three to
     * colorSecondary and stores its category in tipo, so one option looks selected and the last
     * tap decides the saved category.
     */
    public void processaTipos()
    {
        tipoEventoBebidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextViewDrawableColor(tipoEventoMusica,R.color.colorSecondary, R.drawable.ic_musica_edita_evento);
                setTextViewDrawableColor(tipoEventoComida,R.color.colorSecondary, R.drawable.ic_comer_edita_evento);
                setTextViewDrawableColor(tipoEventoBebidas,R.color.colorAccent, R.drawable.ic_bebidas_edita_evento);
                setTextViewDrawableColor(tipoEventoGames,R.color.colorSecondary, R.drawable.ic_games_edita_evento);
                tipo = "BEBIDAS";
            }
        });
        tipoEventoComida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextViewDrawableColor(tipoEventoMusica,R.color.colorSecondary, R.drawable.ic_musica_edita_evento);
                setTextViewDrawableColor(tipoEventoComida,R.color.colorAccent, R.drawable.ic_comer_edita_evento);
                setTextViewDrawableColor(tipoEventoBebidas,R.color.colorSecondary, R.drawable.ic_bebidas_edita_evento);
                setTextViewDrawableColor(tipoEventoGames,R.color.colorSecondary, R.drawable.ic_games_edita_evento);
                tipo = "COMIDAS";
            }
        });
        tipoEventoGames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextViewDrawableColor(tipoEventoMusica,R.color.colorSecondary, R.drawable.ic_musica_edita_evento);
                setTextViewDrawableColor(tipoEventoComida,R.color.colorSecondary, R.drawable.ic_comer_edita_evento);
                setTextViewDrawableColor(tipoEventoBebidas,R.color.colorSecondary, R.drawable.ic_bebidas_edita_evento);
                setTextViewDrawableColor(tipoEventoGames,R.color.colorAccent, R.drawable.ic_games_edita_evento);
                tipo = "GAMES";
            }
        });
        tipoEventoMusica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextViewDrawableColor(tipoEventoMusica,R.color.colorAccent, R.drawable.ic_musica_edita_evento);
                setTextViewDrawableColor(tipoEventoComida,R.color.colorSecondary, R.drawable.ic_comer_edita_evento);
                setTextViewDrawableColor(tipoEventoBebidas,R.color.colorSecondary, R.drawable.ic_bebidas_edita_evento);
                setTextViewDrawableColor(tipoEventoGames,R.color.colorSecondary, R.drawable.ic_games_edita_evento);
                tipo = "MUSICA";
            }
        });
    }

    /**
     * color is a color resource id; the text gets that color, the icon is reattached on the left,
     * and every non-null compound drawable is tinted with SRC_IN, keeping the icon's shape while
     * replacing its colors.
     */
    private void setTextViewDrawableColor(TextView textView, int color, int resId) {
        textView.setTextColor(getResources().getColor(color));
        textView.setCompoundDrawablesWithIntrinsicBounds(resId,0,0,0);
        Drawable[] drawables = textView.getCompoundDrawables();
        for (Drawable drawable : drawables)
        {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    ////Verificar se o aplicativo ja tem permissão
    ////Para acessar a câmera, salvar LOCALIZAÇÃO
    public void verificaPermissao(Activity activity)
    {
        // Only write storage is checked here; read storage and the location permissions ride along
        // in the same request.
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    //////Função para escolher imagem
    //////CHAMA FUNÇÃO PARA CORTAR IMAGEM
    public void carregaFoto()
    {
        // Opens the cropper with an oval shape; the cropped image comes back through
        // onActivityResult under CropImage's request code.
        CortarImagens.cortar(this, null, false, CropImageView.CropShape.OVAL);
    }

    //processo de salvar imagem ////
    public void processo(Uri i)
    {

        // Order matters: the file is uploaded first, and the database records are written only
        // after its download URL is known.
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReferenceFromUrl("gs://storage-bucket.example");
        // Divided by 1000, so the key is in whole seconds.
        tsLong = System.currentTimeMillis()/1000;
        System.out.println("B: " + i);
        // The cover is stored as capas_eventos/<tsLong>.jpg, and the same tsLong later keys the
        // database entries.
        StorageReference caminhoImagem = storageRef.child("capas_eventos/" + tsLong.toString() + ".jpg");
        UploadTask uploadTask = caminhoImagem.putFile(i);

        // The dialog is not shown until the first progress callback; both failure and success
        // dismiss it, and it cannot be cancelled, so the user waits for the upload.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Carregando imagem...");
        progress.setIndeterminate(true);
        progress.setCancelable(false);

        // Listen for state changes, errors, and completion of the upload.
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>()
        {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot)
            {
                progress.show();
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                System.out.println("Upload is paused");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // On failure nothing is written and the screen stays open; pressing save again
                // uploads under a new timestamp key.
                System.out.println("Falha ao carregar a imagem");
                Snackbar.make(imagem, "Falha ao carregar a imagem.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                progress.dismiss();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Only a successful URL lookup leads to the writes below; if that lookup fails,
                // nothing reaches the database and the screen stays open.
                progress.dismiss();
                // The image URL is taken once its task completes, before any record is built.
                taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUrl) {
                        // The tag carries the download URL, which both the event and the group
                        // read back as their image.
                        imagem.setTag(downloadUrl);

                        DatabaseReference eventosRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://realtime-db.example/eventosLocais/");
                        // The event starts with one like, no dislikes, one person and an empty
                        // time; the name, date and address are copied as they stand on screen.
                        EventoLocal eventoLocal = new EventoLocal();
                        eventoLocal.setTipo(tipo);
                        eventoLocal.setCodigo(tsLong.toString());
                        eventoLocal.setData(data.getText().toString());
                        eventoLocal.setDeslike("0");
                        eventoLocal.setLike("1");
                        eventoLocal.setHora("");
                        eventoLocal.setEnd(end.getText().toString());
                        eventoLocal.setPessoas("1");
                        eventoLocal.setNome(nome.getText().toString());
                        eventoLocal.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
                        eventoLocal.setImagem(imagem.getTag().toString());

                        DatabaseReference gruposRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://realtime-db.example/grupos/");
                        // The group reuses the event's key, is marked publico and takes the
                        // address as its description.
                        Grupo grupo = new Grupo();
                        grupo.setTipo("publico");
                        grupo.setCodigo(tsLong.toString());
                        grupo.setDescricao(end.getText().toString());
                        grupo.setNome(nome.getText().toString());
                        grupo.setImagem(imagem.getTag().toString());
                        grupo.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());

                        gruposRef.child(tsLong.toString()).setValue(grupo.toMap());

                        DatabaseReference gruposUserRef = FirebaseDatabase.getInstance()
                                .getReferenceFromUrl("https://realtime-db.example/gruposUsers/");
                        // Stored under gruposUsers/<key>/<uid> with the role adm, which makes the
                        // creator the group's administrator.
                        UsuarioGrupo usuarioGrupo = new UsuarioGrupo();
                        usuarioGrupo.setGid(tsLong.toString());
                        usuarioGrupo.setFuncao("adm");
                        usuarioGrupo.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
                        gruposUserRef.child(tsLong.toString())
                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(usuarioGrupo.toMap());

                        // None of the three setValue calls is awaited; finish runs right after
                        // they are issued, so their outcome never reaches this screen.
                        eventosRef.child(tsLong.toString()).setValue(eventoLocal.toMap());
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Plays visual feedback only and returns at once; callers such as the cancel button go on
     * without waiting for the animation.
     */
    public void anim(View v)
    {
        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.image_click);

        // Use bounce interpolator with amplitude 0.2 and frequency 20
        InterpoladorAnimacao interpolator = new InterpoladorAnimacao(0.2, 20);
        myAnim.setInterpolator(interpolator);

        v.startAnimation(myAnim);
    }

    ///REVERSE GEOCODER
    private String getEndereco(String latitude, String longitude)
    {
        // Kept when geocoding throws, including when the result list is empty and get(0) fails or
        // the geocoder service is unavailable.
        String addressText = "Endereço não encontrado";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses;
        try
        {
            // Asks the geocoder for at most one address.
            addresses = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
            if (addresses != null)
            {
                // Only the first line of the first address is used.
                addressText = "" + addresses.get(0).getAddressLine(0);
            }
            else
            {
                // Used when the geocoder returns null instead of a list.
                addressText = "Localização não definida";
            }
        }
        catch (Exception e)
        {
            return addressText;
        }
        return addressText;
    }
}
