/*
 * Form that creates a public local event from a name, a date, an address and one of four
 * categories. The date starts as today and can be changed through DialogoData. The address is
 * filled in when the location client connects, from the last known location turned into an address
 * line by Geocoder. The location client is built only when Play services are available; it
 * connects in onStart and disconnects in onStop. Saving runs the checks in criarEvento, then
 * processo reads the current user's profile once and writes a grupos record of type publico, a
 * gruposUsers record making the creator adm and the eventosLocais record, all keyed by one
 * timestamp, before closing the screen.
 */
package dws.spotparty.interfaces;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.theartofdev.edmodo.cropper.CropImageView;

import dws.spotparty.R;
import dws.spotparty.assistentes.CortarImagens;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.assistentes.Tutoriais;
import dws.spotparty.dialogos.DialogoData;
import dws.spotparty.objetos.EventoLocal;
import dws.spotparty.objetos.Grupo;
import dws.spotparty.objetos.Usuario;
import dws.spotparty.objetos.UsuarioGrupo;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CriarEventoPublico extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * The four category toggles; processaTipos gives each one a click handler that highlights it
     * and sets tipo.
     */
    private TextView tipoEventoMusica, tipoEventoComida, tipoEventoBebidas, tipoEventoGames;
    private EditText nome, end;
    private TextView data;
    private RelativeLayout tutorial;
    /**
     * Category code set only by the toggles, one of BEBIDAS, COMIDAS, GAMES or MUSICA; it stays
     * null until one is tapped.
     */
    private String tipo;
    /**
     * Seconds since the epoch, taken at save time and shared as the key of the group, membership
     * and event records; 1234567 ms gives 1234.
     */
    private Long tsLong;
    /**
     * Request code for the Play services error dialog; onActivityResult only forwards to super.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    /**
     * Stays null when Play services were unavailable in onCreate, which is why onStart and onStop
     * check it.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_criar_evento_publico);

        // Pan instead of resize, so the window shifts to keep the focused field above the
        // keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        tipoEventoBebidas = (TextView) findViewById(R.id.bebidas);
        tipoEventoMusica = (TextView) findViewById(R.id.musica);
        tipoEventoComida = (TextView) findViewById(R.id.comida);
        tipoEventoGames = (TextView) findViewById(R.id.games);
        tutorial = (RelativeLayout) findViewById(R.id.tutorial);
        ImageView cancelar = (ImageView) findViewById(R.id.cancelar);
        data = (TextView) findViewById(R.id.dataEvento);
        nome = (EditText) findViewById(R.id.nomeEvento);
        end = (EditText) findViewById(R.id.endEvento);
        final TextView salvar = (TextView) findViewById(R.id.salvar);
        final TextView ok = (TextView) findViewById(R.id.ok);

        // Keeps the name on a single line without horizontal scrolling.
        nome.setHorizontallyScrolling(false);
        nome.setLines(1);

        if (checkPlayServices()) {
            buildGoogleApiClient();
        }

        // The overlay is shown only while Tutoriais reports this key as not yet seen; tapping ok
        // hides it and records the key through Tutoriais.setTutorial.
        if (!Tutoriais.verificaTutorial(CriarEventoPublico.this, "tutorial_cria_evento_local")) {
            tutorial.setVisibility(View.VISIBLE);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tutorial.setVisibility(View.GONE);
                    Tutoriais.setTutorial(CriarEventoPublico.this, "tutorial_cria_evento_local");
                }
            });
        }

        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        // Calendar.MONTH is zero-based, hence the +1, and no zero padding is added: day 5 with
        // MONTH 2 gives "5/3/" followed by the year.
        String data_hora = c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);

        data.setText(data_hora);
        data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the date dialog under the tag "data"; this screen reads the date back only
                // from the data view's text at save time.
                new DialogoData().show(getSupportFragmentManager(), "data");
            }
        });

        salvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                criarEvento(v);
            }
        });
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click animation is started and the activity finishes right away.
                anim(v);
                finish();
            }
        });
        // Permissions are requested only when storage write is not granted; the location
        // permissions in the same array are requested along with it.
        verificaPermissao(this);

        processaTipos();


        configuraBarra();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called once the connect started in onStart succeeds; it fills the address field from the
     * last location.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        displayLocation();
    }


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

        // Shows the resolution dialog again while services are missing. The return value is not
        // used, so the client is still built only in onCreate.
        checkPlayServices();
    }

    /**
     * This activity receives both the connection callbacks and the failures; only the
     * LocationServices API is added.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Returns true only for SUCCESS. A user-recoverable error also shows the error dialog, but
        // both failing cases return false.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            }
            return false;
        }
        return true;
    }

    private void displayLocation() {

        // Needs fine or coarse location to be granted; otherwise the address field keeps its
        // current text.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // The last known fix can be null when none is cached, and then the field is left alone.
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLastLocation != null) {

            double latitude = mLastLocation.getLatitude();
            double longitude = mLastLocation.getLongitude();

            // The coordinates are turned into strings here and parsed back to doubles in
            // getEndereco; the field receives either an address line or one of that method's
            // fallback messages.
            end.setText(getEndereco(String.valueOf(latitude), String.valueOf(longitude)));
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }


    /**
     * Every check runs even after one fails, so one tap can issue several snackbars; processo
     * starts only when none of the checks failed.
     */
    public void criarEvento(View view) {
        anim(view);

        boolean erro = false;
        try {

            // Only an exactly empty name is rejected; a name made of spaces passes.
            if (nome.getText().toString().equals("")) {
                //Nome não definido
                Snackbar.make(view, "Você não escolheu um nome!", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                erro = true;
            }
            // "0/0/0" is also treated as no date chosen.
            if (data.getText().toString().equals("") || data.getText().toString().equals("0/0/0")) {
                //Data não definida
                Snackbar.make(view, "Você não escolheu a data!", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                erro = true;
            }
            if (end.getText().toString().equals("")) {
                //Local não definido
                Snackbar.make(view, "Você não escolheu o local!", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                erro = true;
            }
            if (tipo.equals("")) {
                //Categoria não definida
                Snackbar.make(view, "Você não escolheu a categoria!", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                erro = true;
            }

        } catch (Exception ignore) {
            // Reached when a check throws, as tipo.equals does while tipo is still null because no
            // category was tapped.
            Snackbar.make(view, "Informações inválidas.", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            erro = true;
        }

        if (!erro) {
            processo();
        }
    }

    /**
     * Builds the same custom title view as CriarConversaActivity, showing the activity title
     * followed by " Rolês".
     */
    private void configuraBarra() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.titulo_cursivo, null);

        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(String.format("%s Rolês", getTitle()));

        getSupportActionBar().setCustomView(v);
        getSupportActionBar().setElevation(4f);

    }

    /**
     * Each handler paints its own view with colorAccent and the other three with colorSecondary,
     * so after any tap exactly one category looks selected; it then stores that category's code in
     * tipo.
     */
    public void processaTipos() {

        tipoEventoBebidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View views) {
                setTextViewDrawableColor(tipoEventoMusica, R.color.colorSecondary, R.drawable.ic_musica_edita_evento);
                setTextViewDrawableColor(tipoEventoComida, R.color.colorSecondary, R.drawable.ic_comer_edita_evento);
                setTextViewDrawableColor(tipoEventoBebidas, R.color.colorAccent, R.drawable.ic_bebidas_edita_evento);
                setTextViewDrawableColor(tipoEventoGames, R.color.colorSecondary, R.drawable.ic_games_edita_evento);
                tipo = "BEBIDAS";
            }
        });
        tipoEventoComida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View views) {
                setTextViewDrawableColor(tipoEventoMusica, R.color.colorSecondary, R.drawable.ic_musica_edita_evento);
                setTextViewDrawableColor(tipoEventoComida, R.color.colorAccent, R.drawable.ic_comer_edita_evento);
                setTextViewDrawableColor(tipoEventoBebidas, R.color.colorSecondary, R.drawable.ic_bebidas_edita_evento);
                setTextViewDrawableColor(tipoEventoGames, R.color.colorSecondary, R.drawable.ic_games_edita_evento);
                tipo = "COMIDAS";
            }
        });
        tipoEventoGames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View views) {
                setTextViewDrawableColor(tipoEventoMusica, R.color.colorSecondary, R.drawable.ic_musica_edita_evento);
                setTextViewDrawableColor(tipoEventoComida, R.color.colorSecondary, R.drawable.ic_comer_edita_evento);
                setTextViewDrawableColor(tipoEventoBebidas, R.color.colorSecondary, R.drawable.ic_bebidas_edita_evento);
                setTextViewDrawableColor(tipoEventoGames, R.color.colorAccent, R.drawable.ic_games_edita_evento);
                tipo = "GAMES";
            }
        });
        tipoEventoMusica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View views) {
                setTextViewDrawableColor(tipoEventoMusica, R.color.colorAccent, R.drawable.ic_musica_edita_evento);
                setTextViewDrawableColor(tipoEventoComida, R.color.colorSecondary, R.drawable.ic_comer_edita_evento);
                setTextViewDrawableColor(tipoEventoBebidas, R.color.colorSecondary, R.drawable.ic_bebidas_edita_evento);
                setTextViewDrawableColor(tipoEventoGames, R.color.colorSecondary, R.drawable.ic_games_edita_evento);
                tipo = "MUSICA";
            }
        });
    }

    /**
     * Sets the text color and replaces the left compound drawable with the given icon. It then
     * tints every non-null compound drawable with SRC_IN, which keeps the icon's shape and fills
     * it with the same color.
     */
    private void setTextViewDrawableColor(TextView textView, int color, int drawable) {
        textView.setTextColor(getResources().getColor(color));


        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        for (Drawable drawable1 : textView.getCompoundDrawables()) {
            if (drawable1 != null) {
                drawable1.setColorFilter(new PorterDuffColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    // Storage Permissions variables
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Passed whole to requestPermissions by verificaPermissao; besides storage, it asks for coarse
     * and fine location.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    public void verificaPermissao(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    public void carregaFoto() {

        CortarImagens.cortar(this, null, false, CropImageView.CropShape.OVAL);

    }

    public void processo() {

        // Taken before the asynchronous profile read, so all three records share one key even
        // though the callback runs later.
        tsLong = System.currentTimeMillis() / 1000;
        DatabaseReference usuario = FirebaseDatabase.getInstance().getReferenceFromUrl("https://your-project-id.firebaseio.com/users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        usuario.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dsp) {
                final Usuario user = dsp.getValue(Usuario.class);
                // Detached on its first delivery, which makes this a one-time read; if it stayed
                // attached, any later change to the profile would rerun the callback and write the
                // records again.
                usuario.removeEventListener(this);

                final DatabaseReference eventosLocais = FirebaseDatabase.getInstance().getReferenceFromUrl("https://your-project-id.firebaseio.com/eventosLocais/");
                // The counters start at one like, zero dislikes and one person, hora stays empty,
                // and the creator's avatar serves as the event image.
                EventoLocal ev = new EventoLocal();

                ev.setTipo(tipo);
                ev.setCodigo(tsLong.toString());
                ev.setData(data.getText().toString());
                ev.setDeslike("0");
                ev.setLike("1");
                ev.setHora("");
                ev.setEnd(end.getText().toString());
                ev.setPessoas("1");
                ev.setNome(nome.getText().toString());
                ev.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
                ev.setImagem(user.getAvatarId());

                // The group reuses the event name, takes the address as its description and uses
                // the same key as its code.
                final DatabaseReference grupos = FirebaseDatabase.getInstance().getReferenceFromUrl("https://your-project-id.firebaseio.com/grupos/");
                Grupo g = new Grupo();
                g.setTipo("publico");
                g.setCodigo(tsLong.toString());
                g.setDescricao(end.getText().toString());
                g.setNome(nome.getText().toString());
                g.setImagem(user.getAvatarId());
                g.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
                grupos.child(tsLong.toString()).setValue(g.toMap());


                DatabaseReference gruposUsers = FirebaseDatabase.getInstance().getReferenceFromUrl("https://your-project-id.firebaseio.com/gruposUsers/");
                UsuarioGrupo ug = new UsuarioGrupo();
                ug.setGid(tsLong.toString());
                ug.setFuncao("adm");
                ug.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
                // The membership is stored under gruposUsers, then the key, then the creator's
                // uid, with the role adm.
                gruposUsers.child(tsLong.toString()).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(ug.toMap());
                // None of the writes is awaited; the activity finishes right after issuing them,
                // and the event is written last.
                eventosLocais.child(tsLong.toString()).setValue(ev.toMap());
                finish();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // When the profile read is cancelled, nothing is written and the screen stays open
                // with a snackbar.
                Snackbar.make(findViewById(android.R.id.content), "Não foi possível criar o evento.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

    }

    /**
     * Shared press animation for save and cancel: image_click with InterpoladorAnimacao, started
     * on the tapped view.
     */
    public void anim(View view) {
        //Inicia animação no botão
        Animation animacao = AnimationUtils.loadAnimation(this, R.anim.image_click);
        InterpoladorAnimacao interpolador = new InterpoladorAnimacao(0.2, 20.0);
        animacao.setInterpolator(interpolador);
        view.startAnimation(animacao);
    }

    /**
     * Asks Geocoder for at most one result and returns that result's first address line.
     */
    private String getEndereco(String lat, String lng) {

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        // This default is kept when geocoding throws, including for an empty result list, where
        // get(0) fails.
        String endereco = "Endereço não encontrado";

        try {
            List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(lat),
                    Double.parseDouble(lng), 1);
            if (addresses != null) {
                Address address = addresses.get(0);

                // Concatenating with "" turns a null address line into the text "null".
                endereco = "" + address.getAddressLine(0);

            } else {
                // A null result list gives this message instead.
                endereco = "Localização não definida";
            }

        } catch (Exception e) {

        }
        return endereco;
    }

}
