/*
 * Shows one local event, chosen by the "codigo" intent extra, and keeps it live. A value listener
 * on the event's node stores each new copy in Referencias.eventoLocal and then fills the header
 * from carregaUser and the member list from carregarUsers. Those two methods attach their own
 * listeners, and each first removes the one it attached before, so repeated event updates replace
 * listeners instead of stacking them. Each reference is kept in a field next to its listener so
 * onDestroy can detach all three. The "participar" button writes into the same gruposUsers path
 * that the member list listens to, so joining shows up in the list through that listener.
 */
package dws.spotparty.interfaces;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tylersuehr.socialtextview.SocialTextView;

import dws.spotparty.R;
import dws.spotparty.adaptadores.AdaptadorConvidadosPerfis;
import dws.spotparty.adaptadores.AdaptadorUsersGrupo;
import dws.spotparty.assistentes.BlurBuilder;
import dws.spotparty.assistentes.DWS;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.objetos.Avaliacao;
import dws.spotparty.objetos.EventoLocal;
import dws.spotparty.objetos.Usuario;
import dws.spotparty.objetos.UsuarioGrupo;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class EventoLocalActivity extends AppCompatActivity {


    /**
     * Receives the owner's nickname as an "@" link whose click opens the matching profile.
     */
    private SocialTextView nome;
    private RecyclerView recyclerView;
    private ImageView tipoEvento, capaEvento, background;
    private TextView nomeEvento,endEvento,pessoasEvento,lotado,participar;
    private AdaptadorConvidadosPerfis adaptador;
    /**
     * Each reference or query below is paired with the listener attached to it, so the exact
     * listener can be removed later.
     */
    private DatabaseReference refEvento, refDono;
    private ValueEventListener ouvinteEvento, ouvinteDono;
    private Query consultaMembros;
    private ChildEventListener ouvinteMembros;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evento_local);
        // The event key taken from the intent; it is appended to the eventosLocais path and also
        // passed to DWS.getDados.
        String gidGlobal = getIntent().getStringExtra("codigo");
        DWS.getDados(gidGlobal);
        refEvento = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/eventosLocais/"+gidGlobal);
        // Fires once with the current data and again on every change until onDestroy removes it.
        // Each firing reloads the owner and rebuilds the member list.
        ouvinteEvento = refEvento.addValueEventListener(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // If the node is missing, getValue returns null and carregaUser throws
                        // when it calls getUid on it. The catch then closes the activity, so a
                        // deleted event ends the screen.
                        EventoLocal eventoLoclal = dataSnapshot.getValue(EventoLocal.class);
                        try{
                            // This is set before the two loaders run, because both read the event
                            // from this static field instead of taking it as a parameter.
                            Referencias.eventoLocal = eventoLoclal;
                            carregaUser(eventoLoclal);
                            carregarUsers();
                        }catch (Exception ex){
                            finish();

                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                }
        );
        // The view lookups come after the listener is registered. Firebase delivers data later, on
        // the main thread, so the fields are already set when the callbacks use them.
        nome = (SocialTextView)findViewById(R.id.nome);
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        nomeEvento = (TextView)findViewById(R.id.nomeEvento);
        endEvento = (TextView)findViewById(R.id.endEvento);
        pessoasEvento = (TextView)findViewById(R.id.numeroPessoas);
        tipoEvento = (ImageView)findViewById(R.id.tipoEvento);
        capaEvento = (ImageView)findViewById(R.id.imgMapa);
        background = (ImageView)findViewById(R.id.background);
        lotado = (TextView)findViewById(R.id.lotado);
        participar = (TextView)findViewById(R.id.participar);
        configuraBarra();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * refDono and consultaMembros stay null until the first event data arrives, so each removal is
     * guarded. Without the removals, the listeners would keep firing into a finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(refEvento != null) refEvento.removeEventListener(ouvinteEvento);
        if(refDono != null) refDono.removeEventListener(ouvinteDono);
        if(consultaMembros != null) consultaMembros.removeEventListener(ouvinteMembros);
    }
    /**
     * Replaces the action bar title with the titulo_cursivo layout. It is inflated with no parent,
     * so the action bar supplies its layout params.
     */
    private void configuraBarra() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.titulo_cursivo, null);
        getSupportActionBar().setCustomView(v);
        getSupportActionBar().setElevation(4.0F);
        getSupportActionBar();
    }

    /**
     * Loads the event owner's profile from the users node and fills every header view from it and
     * from Referencias.eventoLocal. It is called again on each event update, so the old owner
     * listener is detached first. The owner can change between updates, which can point the new
     * listener at a different user.
     */
    private void carregaUser(EventoLocal eventoLocal) {
        if(refDono != null) refDono.removeEventListener(ouvinteDono);
        refDono = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/users/"+eventoLocal.getUid());
        ouvinteDono = refDono.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Usuario u =dataSnapshot.getValue(Usuario.class);
                        // setLinkText adds an "@" prefix. The click handler below relies on that
                        // prefix to tell a profile link from a "#" tag.
                        nome.setLinkText(String.format("@%s",u.getNickname()));
                        nome.setOnLinkClickListener(new SocialTextView.OnLinkClickListener() {
                            @Override
                            public void onLinkClicked(int type, final String matchedText) {
                                // Spaces are stripped before the check, so "@ ana" still counts as
                                // a profile link.
                                if(matchedText.replace(" ","").startsWith("@")){
                                    // A one-time read of every user, ordered by nickname. The
                                    // match is done here on the client by comparing each child's
                                    // nickname.
                                    FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/users/").orderByChild("nickname")
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    for(DataSnapshot d:dataSnapshot.getChildren()){
                                                        Usuario user = d.getValue(Usuario.class);
                                                        // The link text minus "@" and spaces must equal the
                                                        // stored nickname exactly. If several users share a
                                                        // nickname, each one starts its own activity, and
                                                        // Referencias.convidado ends up holding the last
                                                        // match.
                                                        if(user.getNickname().equals(matchedText.replace("@","").replace(" ",""))){
                                                            Referencias.convidado = user;
                                                            getSupportFragmentManager().beginTransaction();
                                                            Intent intent = new Intent(EventoLocalActivity.this,PerfilActivityNV.class);
                                                            startActivity(intent);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            });
                                }else if(matchedText.startsWith("#")){

                                }
                            }
                        });
                        // The count is stored as a string and parsed here. From 10 upward the
                        // event shows as full and the join button is hidden; for example "10"
                        // hides it and "9" shows it.
                        if(Integer.parseInt(Referencias.eventoLocal.getPessoas())>= 10){
                            lotado.setVisibility(View.VISIBLE);
                            participar.setVisibility(View.GONE);
                        }
                        else{
                            lotado.setVisibility(View.GONE);
                            participar.setVisibility(View.VISIBLE);
                            participar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Joining writes a UsuarioGrupo with role "user" under
                                    // gruposUsers/<event code>/<own uid>. Keying by uid means a
                                    // second tap overwrites the same child instead of adding a new
                                    // one.
                                    DatabaseReference ref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/gruposUsers/"+Referencias.eventoLocal.getCodigo());
                                    UsuarioGrupo grupo = new UsuarioGrupo();
                                    grupo.setFuncao("user");
                                    grupo.setGid(Referencias.eventoLocal.getCodigo());
                                    grupo.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
                                    ref.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(grupo.toMap());
                                }
                            });
                        }
                        // These avatar values fall back to the bundled user drawable. Any other
                        // value is handed to Picasso as an image location.
                        if(u.getAvatarId().equals("666") || u.getAvatarId().equals("666") || u.getAvatarId().equals("../perfil/projectavatar.svg")){
                            capaEvento.setImageResource(R.drawable.user);
                        }else{
                            Picasso.with(EventoLocalActivity.this).load(u.getAvatarId()).resize(200,200).centerCrop().into(capaEvento);
                        }
                        // The click reads the address from Referencias.eventoLocal when tapped,
                        // not when the listener is set, so it always uses the latest event.
                        endEvento.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mapa(Referencias.eventoLocal.getEnd());

                            }
                        });
                        // Receives the event image as a bitmap, blurs it with BlurBuilder and
                        // shows it as the screen background. Failure and placeholder drawables go
                        // straight to the same view.
                        Target target = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                Bitmap blur = BlurBuilder.blur(EventoLocalActivity.this,bitmap);
                                background.setImageBitmap(blur);
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                background.setImageDrawable(errorDrawable);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                background.setImageDrawable(placeHolderDrawable);
                            }
                        };
                        capaEvento.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(Referencias.eventoLocal.getImagem()), "image/*");
                                startActivity(intent);
                            }
                        });
                        // Keeps a strong reference so the Picasso target isn't garbage collected
                        background.setTag(target);
                        // The same image is requested twice at 200x200: once into the blur target
                        // and once directly into capaEvento.
                        Picasso .with(EventoLocalActivity.this)
                                .load(Referencias.eventoLocal.getImagem()).resize(200,200).centerCrop().into(target);
                        Picasso.with(EventoLocalActivity.this).load(Referencias.eventoLocal.getImagem()).resize(200,200).centerCrop().into(capaEvento);
                        nomeEvento.setText(Referencias.eventoLocal.getNome());
                        endEvento.setText(String.format("%s...",Referencias.eventoLocal.getEnd()));
                        // This raw value is overwritten by the zero-padding block at the end of
                        // this method.
                        pessoasEvento.setText(Referencias.eventoLocal.getPessoas());
                        // Types not listed here leave tipoEvento showing whatever drawable it had
                        // before.
                        switch(Referencias.eventoLocal.getTipo()){
                            case "COMIDAS":
                                tipoEvento.setImageDrawable(getDrawable(R.drawable.ic_comer_cria_evento));
                                break;
                            case "BEBIDAS":
                                tipoEvento.setImageDrawable(getDrawable(R.drawable.ic_copo));
                                break;
                            case "MUSICA":
                                tipoEvento.setImageDrawable(getDrawable(R.drawable.ic_musica_cria_evento));
                                break;
                            case "GAMES":
                                tipoEvento.setImageDrawable(getDrawable(R.drawable.ic_games_cria_evento));
                                break;
                        }
                        // Pads the count to three characters or shortens it. For example "7"
                        // becomes "007", "42" becomes "042", "250" stays "250", and "2500" becomes
                        // "2K" because integer division drops the remainder.
                        if(Integer.parseInt(Referencias.eventoLocal.getPessoas()) < 10){
                            pessoasEvento.setText(String.format("00%s",Referencias.eventoLocal.getPessoas()));
                        }else if(Integer.parseInt(Referencias.eventoLocal.getPessoas()) >= 10 && Integer.parseInt(Referencias.eventoLocal.getPessoas()) < 100) {
                            pessoasEvento.setText(String.format("0%s",Referencias.eventoLocal.getPessoas()));
                        }else if(Integer.parseInt(Referencias.eventoLocal.getPessoas()) >= 1000){
                            pessoasEvento.setText(String.format("%sK", String.valueOf(Integer.parseInt(Referencias.eventoLocal.getPessoas()) /1000)));
                        }else{
                            pessoasEvento.setText(Referencias.eventoLocal.getPessoas());
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }
    /**
     * The address is encoded, appended to the query string and handed to whichever app handles
     * the URL.
     */
    private void mapa(String end) {
        // Uri.encode escapes spaces and reserved characters, so "Rua A, 10" becomes
        // "Rua%20A%2C%2010" in the query.
        String strUri = "http://maps.google.co.in/maps?q=" + Uri.encode(end);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri));
        startActivity(intent);
    }
    /**
     * Builds a horizontal list of users who liked this event. It walks every avaliacoes child: the
     * child's key is a uid, and its children are keyed by event code with an Avaliacao value.
     */
    private void carregaConvidados()
    {
        final ArrayList<Usuario> lista;
        lista = new ArrayList<>();
        // This is a one-element array so the anonymous listeners can set it. Once any liked user
        // has loaded, later onChildAdded loops stop after their first child.
        final boolean[] tem = {false};
        adaptador = new AdaptadorConvidadosPerfis(lista,this);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setHasFixedSize(true);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(adaptador);
        scaleAdapter.setInterpolator(new OvershootInterpolator());
        scaleAdapter.setDuration(800);
        scaleAdapter.setFirstOnly(false);
        recyclerView.setAdapter(scaleAdapter);
        DatabaseReference reference = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/avaliacoes/");
        reference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String uid = dataSnapshot.getKey();
                for(DataSnapshot d:dataSnapshot.getChildren()){
                    // Both conditions must hold: the rating text is "like" and the rating's key
                    // equals the current event code.
                    if(d.getValue(Avaliacao.class).getAvaliacao().equals("like") && d.getKey().equals(Referencias.eventoLocal.getCodigo())){
                        final DatabaseReference ref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/users/"+uid);
                        // The listener removes itself after its first delivery, so each liker is
                        // fetched once and later profile edits don't add duplicates.
                        ref.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Usuario usuario = dataSnapshot.getValue(Usuario.class);
                                lista.add(usuario);
                                adaptador.notifyDataSetChanged();
                                adaptador.notifyItemInserted(lista.size()-1);
                                tem[0] =true;
                                ref.removeEventListener(this);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                    if(tem[0])
                        break;
                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    /**
     * Rebuilds the member list of the current event from gruposUsers/<event code>. Each call
     * creates a fresh list and adapter, so an event update starts from empty. When a child
     * listener is attached, Firebase replays existing children as onChildAdded, which refills the
     * list.
     */
    private void carregarUsers() {
        StaggeredGridLayoutManager staggeredGridLayoutManagerG = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        // Switches the shared RecyclerView to a single vertical column.
        recyclerView.setLayoutManager(staggeredGridLayoutManagerG);
        final ArrayList<UsuarioGrupo> lista = new ArrayList<>();
        DatabaseReference reference = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/gruposUsers/"+Referencias.eventoLocal.getCodigo());
        final AdaptadorUsersGrupo adaptador = new AdaptadorUsersGrupo(lista,EventoLocalActivity.this);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setHasFixedSize(false);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(adaptador);
        scaleAdapter.setInterpolator(new OvershootInterpolator());
        scaleAdapter.setDuration(800);
        scaleAdapter.setFirstOnly(false);
        recyclerView.setAdapter(scaleAdapter);
        // Detaches the query listener from a previous call before the new one is attached.
        // Otherwise each event update would add another listener feeding an older list.
        if(consultaMembros != null) consultaMembros.removeEventListener(ouvinteMembros);
        consultaMembros = reference.orderByChild("codigo");
        ouvinteMembros = consultaMembros.addChildEventListener(
                new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        UsuarioGrupo usuario = dataSnapshot.getValue(UsuarioGrupo.class);
                        // Duplicate check that relies on UsuarioGrupo.equals. Only entries not
                        // already in the list are appended and announced to the adapter.
                        boolean tem = false;
                        try{
                            for(int i = 0;i < lista.size();i++){
                                if(usuario.equals(lista.get(i))){
                                    tem = true;
                                    break;
                                }
                            }
                        }catch (Exception ex){
                        }
                        if(!tem){
                            lista.add(usuario);
                            adaptador.notifyItemInserted(lista.size()-1);
                        }

                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                        // A changed member is matched by uid, not by equals, so an entry whose
                        // other fields changed is still found. Unknown uids are ignored.
                        UsuarioGrupo usuarioGrupo = dataSnapshot.getValue(UsuarioGrupo.class);
                        int index = -1;
                        for(int i = 0;i < lista.size();i++){
                            if(lista.get(i).getUid().equals(usuarioGrupo.getUid())){
                                index = i;
                                break;
                            }
                        }
                        if(index > -1){
                            // Hands the position and the new value to the adapter's update method.
                            adaptador.update(index,usuarioGrupo);
                        }
                    }
                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {

                    }
                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                }
        );
    }
    /**
     * Loads the image_click animation again on each call, gives it an InterpoladorAnimacao built
     * with 0.2 and 20.0, and plays it on the view passed in.
     */
    public void anim(final View v) {
        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.image_click);
        InterpoladorAnimacao interpolator = new InterpoladorAnimacao(0.2, 20.0);
        myAnim.setInterpolator(interpolator);
        v.startAnimation(myAnim);
    }

}
