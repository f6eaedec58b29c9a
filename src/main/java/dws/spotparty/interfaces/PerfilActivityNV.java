/*
 * Shows one user's profile and keeps it live through Firebase Realtime Database listeners. The
 * user comes from the static Referencias.convidado, not from the intent. onCreate wires the
 * buttons, then starts the profile listener in carregaSeguidores and the post query in
 * carregaPostagens. Each profile update redraws avatar, name and badge, and restarts the
 * following, follower and ticket counters. When the shown user is not the signed-in one,
 * acaoSeguir also watches the follow entry to switch between the follow and unfollow buttons.
 * Every listener is stored in a field next to its reference so that onDestroy can detach it.
 */
package dws.spotparty.interfaces;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import de.hdodenhof.circleimageview.CircleImageView;

import dws.spotparty.R;
import dws.spotparty.adaptadores.AdaptadorPostagens;
import dws.spotparty.assistentes.Badge;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.assistentes.SeguirUsuario;
import dws.spotparty.dialogos.DialogoPerfilMais;
import dws.spotparty.objetos.Postagem;
import dws.spotparty.objetos.Seguidor;
import dws.spotparty.objetos.Usuario;
import dws.spotparty.objetos.UsuarioGrupo;

import java.util.ArrayList;
import java.util.Objects;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class PerfilActivityNV extends AppCompatActivity {


    /**
     * Backing list shared with AdaptadorPostagens. Only carregaPostagens appends to it, and it
     * notifies the adapter once per insert.
     */
    private final ArrayList<Postagem> items = new ArrayList<>();
    /**
     * Number of users this profile follows. It is reset to zero and recounted on each snapshot.
     */
    private int seg = 0;
    /**
     * Number of followers. It is rebuilt from zero each time the whole follow tree is scanned.
     */
    private int seguidor;
    private CircleImageView iv;
    private TextView badge, numeroIngressos, numSeguindo, nick, nome, bio, status, numSeguidores;
    private RecyclerView recycler;
    private LinearLayout seguindo, seguidores;
    private ImageView oficial;
    private LinearLayout grid1, grid2, grid3;
    private ImageView configuracoes;
    private LinearLayout abrirIngressos;
    private AdaptadorPostagens adaptador;
    /**
     * Profile captured in onCreate. The tickets handler installed after each profile load uses it
     * to restore Referencias.convidado.
     */
    private Usuario perfilConvidado;
    /**
     * Each reference is paired with the listener registered on it. The same pair can then be
     * passed to removeEventListener, either before the listener is re-registered or in onDestroy.
     */
    private DatabaseReference usuarioRef, seguindoRef, seguidoresRef, ingressosRef, seguirRef;
    private ValueEventListener usuarioListener, seguindoListener, seguidoresListener, seguirListener;
    private ChildEventListener ingressosListener, postagensListener;
    private Query postagensQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil);
        iv = findViewById(R.id.iv);
        badge = findViewById(R.id.badge);
        numeroIngressos = findViewById(R.id.numeroIngressos);
        seguidores = findViewById(R.id.seguidores);
        numSeguindo = findViewById(R.id.numSeguindo);
        nick = findViewById(R.id.nick);
        nome = findViewById(R.id.nome);
        bio = findViewById(R.id.bio);
        status = findViewById(R.id.status);
        seguindo = findViewById(R.id.seguindo);
        numSeguidores = findViewById(R.id.numSeguidores);
        abrirIngressos = findViewById(R.id.abrirIngressos);
        recycler = findViewById(R.id.rv_timeline);
        TextView seguir = findViewById(R.id.seguir);
        TextView editarPerfil = findViewById(R.id.editar_perfil);
        TextView deixar_seguir = findViewById(R.id.deixar_seguir);
        oficial = findViewById(R.id.oficial);
        grid1 = findViewById(R.id.grid1);
        grid2 = findViewById(R.id.grid2);
        grid3 = findViewById(R.id.grid3);
        configuracoes = findViewById(R.id.configuracoes);
        LinearLayout addFoto = findViewById(R.id.add_foto);
        ImageView mais = findViewById(R.id.mais);

        // Copied to a final local because another profile screen can overwrite the static. The
        // click handlers write it back so that the screen they open receives this profile.
        final Usuario convidado = Referencias.convidado;
        perfilConvidado = convidado;
        // Settings stays hidden on this screen whoever's profile is shown.
        configuracoes.setVisibility(View.GONE);
        abrirIngressos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anim(v);
                Referencias.convidado = convidado;
                Intent obj = new Intent(PerfilActivityNV.this, IngressosActivity.class);
                startActivity(obj);
            }
        });

        addFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anim(v);
                Intent obj = new Intent(PerfilActivityNV.this, CriarPostagemActivity.class);
                startActivity(obj);
            }
        });

        editarPerfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent obj = new Intent(PerfilActivityNV.this, EditarPerfilActivity.class);
                startActivity(obj);
            }
        });

        // The dialog takes its target from the shared static, so the static is reset to this
        // profile before the dialog is shown. The string "denuncia" is only the fragment tag.
        mais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Referencias.convidado = convidado;
                FragmentTransaction ft = ((AppCompatActivity) v.getContext()).getSupportFragmentManager().beginTransaction();
                DialogoPerfilMais.newInstance().show(ft, "denuncia");
            }
        });

        configuracoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent obj = new Intent(PerfilActivityNV.this, ConfiguracoesActivity.class);
                startActivity(obj);
            }
        });

        // Posts flow into three vertical columns in staggered order.
        recycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // Both loaders build their database paths from this uid, so convidado must be non-null
        // here.
        carregaSeguidores(convidado.getUid());
        carregaPostagens(convidado.getUid());

        // requireNonNull throws if no user is signed in. Another user's profile gets the follow
        // controls, while one's own profile gets edit and add-photo instead.
        if (!convidado.getUid().equals(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid())) {
            acaoSeguir(deixar_seguir, seguir, convidado.getUid());
            editarPerfil.setVisibility(View.GONE);
            addFoto.setVisibility(View.GONE);
        } else {
            deixar_seguir.setVisibility(View.GONE);
            seguir.setVisibility(View.GONE);
            editarPerfil.setVisibility(View.VISIBLE);
            addFoto.setVisibility(View.VISIBLE);
        }

        barra();

    }

    /**
     * Turns off the default title and sets the titulo_cursivo layout as the action bar's custom
     * view, with its title text set to the app name.
     */
    private void barra() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.titulo_cursivo, null);
        TextView mTitleTextView = mCustomView.findViewById(R.id.title);
        mTitleTextView.setText(getResources().getText(R.string.app_name));

        getSupportActionBar().setCustomView(mCustomView);
        getSupportActionBar();
    }

    /**
     * Watches the signed-in user's follow entry for uid. If the entry exists and its uid matches,
     * only the unfollow button shows. If there is no entry, only the follow button shows. An entry
     * with a different uid leaves visibility as it was. Both click handlers are reassigned on
     * every change, always with the same uid.
     */
    private void acaoSeguir(final TextView deixar, final TextView seguir, final String uid) {
        seguirRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-db.example/seguidores/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + uid);
        seguirListener = seguirRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                Seguidor novoUsuario = dataSnapshot.getValue(Seguidor.class);
                if(novoUsuario != null){
                    if(uid.equals(novoUsuario.getUid())){
                        seguir.setVisibility(View.GONE);
                        deixar.setVisibility(View.VISIBLE);
                    }
                }else{
                    seguir.setVisibility(View.VISIBLE);
                    deixar.setVisibility(View.GONE);
                }

                seguir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SeguirUsuario.seguir(uid);
                    }
                });

                deixar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // deixarDeSeguir takes a Seguidor, so only its uid is filled in before the
                        // call.
                        Seguidor ui = new Seguidor();
                        ui.setUid(uid);
                        SeguirUsuario.deixarDeSeguir(ui, PerfilActivityNV.this);

                    }
                });

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Listens to the user record for id. Every change redraws the header and re-registers the
     * three counters, so the nested listeners always belong to the latest load. The id captured
     * here is also the uid extra passed to the following and follower screens.
     */
    private void carregaSeguidores(final String id) {
        usuarioRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-db.example/users/" + id);
        usuarioListener = usuarioRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Usuario perfil = dataSnapshot.getValue(Usuario.class);
                // These avatar values show the bundled user drawable. Any other value is loaded by
                // Picasso as an image location and center-cropped to 200 by 200.
                if (perfil.getAvatarId().equals("666") || perfil.getAvatarId().equals("666") || perfil.getAvatarId().equals("../perfil/projectavatar.svg")) {
                    iv.setImageResource(R.drawable.user);
                } else {
                    Picasso.with(PerfilActivityNV.this).load(perfil.getAvatarId()).resize(200, 200).centerCrop().into(iv);
                }
                nick.setText(String.format("@%s", perfil.getNickname()));


                // An empty social value hides both the label and the icon. Otherwise
                // Badge.getRotulo supplies the label and the switch picks the icon: codes 1 to 4
                // each set their own background and icon with 5 px padding. Any other code hides
                // the icon but keeps the label visible.
                if (!perfil.getSocial().equals("")) {
                    badge.setText(Badge.getRotulo(perfil.getSocial()));
                    badge.setVisibility(View.VISIBLE);
                    oficial.setVisibility(View.VISIBLE);

                    if (!perfil.getSocial().equals("")) {
                        switch (perfil.getSocial()) {
                            case "1":
                                oficial.setBackground(getResources().getDrawable(R.drawable._4_cantos_redondos_r50_azul));
                                oficial.setImageDrawable(getResources().getDrawable(R.drawable.ic_certo));
                                oficial.setPadding(5, 5, 5, 5);
                                break;
                            case "2":
                                oficial.setBackground(getResources().getDrawable(R.drawable._4_cantos_redondos_r50_bug));
                                oficial.setPadding(5, 5, 5, 5);
                                oficial.setImageDrawable(getResources().getDrawable(R.drawable.ic_bug));
                                break;
                            case "3":
                                oficial.setBackground(getResources().getDrawable(R.drawable._4_cantos_redondos_r50_preto));
                                oficial.setImageDrawable(getResources().getDrawable(R.drawable.ic_produtor));
                                oficial.setPadding(5, 5, 5, 5);
                                break;
                            case "4":
                                oficial.setBackground(getResources().getDrawable(R.drawable._4_cantos_redondos_r50_amarelo));
                                oficial.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_white));
                                oficial.setPadding(5, 5, 5, 5);
                                break;
                            case "":
                                oficial.setVisibility(View.GONE);
                                break;
                            default:
                                oficial.setVisibility(View.GONE);
                                break;
                        }
                    }
                } else {
                    oficial.setVisibility(View.GONE);
                    badge.setVisibility(View.GONE);
                }

                nome.setText(perfil.getFirstName());
                bio.setText(perfil.getBio());
                status.setText(perfil.getStatus());

                // Replaces the handler set in onCreate. After the first load this button no longer
                // plays the click animation.
                abrirIngressos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Referencias.convidado = perfilConvidado;
                        Intent obj = new Intent(PerfilActivityNV.this, IngressosActivity.class);
                        startActivity(obj);
                    }
                });

                // Both list screens receive the profile uid through the uid extra.
                seguindo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        anim(v);
                        Intent obj = new Intent(PerfilActivityNV.this, SeguindoActivity.class);
                        obj.putExtra("uid", id);
                        startActivity(obj);
                    }
                });

                seguidores.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        anim(v);
                        Intent obj = new Intent(PerfilActivityNV.this, SeguidoresActivity.class);
                        obj.putExtra("uid", id);
                        startActivity(obj);
                    }
                });

                // Restarts the ticket counter for this profile on every profile update.
                carregaEventos(id);

                // The number of children under this profile's node is the number of users it
                // follows.
                DatabaseReference idr = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-db.example/seguidores/" + id);
                seg = 0;
                // The previous counter is detached before the field is replaced. Otherwise old
                // listeners would keep writing into numSeguindo.
                if (seguindoListener != null) {
                    seguindoRef.removeEventListener(seguindoListener);
                }
                seguindoRef = idr;
                seguindoListener = idr.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        seg = 0;
                        for (DataSnapshot userSnapshot : dataSnapshot.getChildren()) {
                            seg++;
                        }
                        // Pads to three digits: 7 becomes 007, 42 becomes 042, and 150 stays 150.
                        if(seg < 10){
                            numSeguindo.setText(String.format("00%s",String.valueOf(seg)));
                        } else if(seg < 100){
                            numSeguindo.setText(String.format("0%s",String.valueOf(seg)));
                        } else {
                            numSeguindo.setText(String.valueOf(seg));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                seguidor = 0;
                // Followers have no node of their own here, so the whole follow tree is read on
                // every change and searched for entries naming id.
                DatabaseReference idr2 = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-db.example/seguidores/");
                if (seguidoresListener != null) {
                    seguidoresRef.removeEventListener(seguidoresListener);
                }
                seguidoresRef = idr2;
                seguidoresListener = idr2.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        seguidor = 0;
                        // Counts every user whose follow list contains this profile
                        for (DataSnapshot userSnapshot : dataSnapshot.getChildren()) {
                            for (DataSnapshot novoSnapshot : userSnapshot.getChildren()) {
                                // Each entry under a user is read as UsuarioGrupo, and only its
                                // uid is compared.
                                UsuarioGrupo ui = novoSnapshot.getValue(UsuarioGrupo.class);
                                if(ui.getUid().equals(id)){
                                    seguidor++;
                                }
                            }
                        }
                        if(seguidor < 10){
                            numSeguidores.setText(String.format("00%s", String.valueOf(seguidor)));
                        } else if(seguidor < 100){
                            numSeguidores.setText(String.format("0%s",String.valueOf(seguidor)));
                        } else {
                            numSeguidores.setText(String.valueOf(seguidor));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * The count lives in the text of numeroIngressos itself. Each child added under this profile's
     * node parses that text and writes it back one higher. Resetting the text to 0 and detaching
     * the old listener before adding a new one keeps a re-run from adding onto the previous total.
     * Only additions move the count.
     */
    public void carregaEventos(final String id) {

        DatabaseReference idr = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-db.example/tempo/" + id);
        if (ingressosListener != null) {
            ingressosRef.removeEventListener(ingressosListener);
        }
        ingressosRef = idr;
        numeroIngressos.setText("0");
        ingressosListener = idr.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The padded text parses back cleanly. For example, "0" gives 1, shown as 001;
                // then "001" parses to 1 and gives 002.
                int novoTotal = Integer.parseInt(numeroIngressos.getText().toString()) + 1;
                if(novoTotal < 10){
                    numeroIngressos.setText(String.format("00%s",String.valueOf(novoTotal)));
                } else if(novoTotal < 100){
                    numeroIngressos.setText(String.format("0%s",String.valueOf(novoTotal)));
                } else {
                    numeroIngressos.setText(String.valueOf(novoTotal));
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
     * Fetches the 50 newest posts whose uid matches, however many newer posts other users have.
     */
    public void carregaPostagens(final String id) {

        DatabaseReference idr = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-db.example/postagens/");
        // Called once from onCreate. Each call creates a fresh adapter and wrapper over the same
        // items list.
        adaptador = new AdaptadorPostagens(items, this);
        recycler.setHasFixedSize(true);
        // The wrapper scales items in with an 800 ms overshoot. setFirstOnly(false) repeats
        // the animation each time a row is bound, not only on first display.
        ScaleInAnimationAdapter adaptadorAnimado = new ScaleInAnimationAdapter(adaptador);
        OvershootInterpolator interpolador = new OvershootInterpolator();
        adaptadorAnimado.setInterpolator(interpolador);
        adaptadorAnimado.setDuration(800);
        adaptadorAnimado.setFirstOnly(false);
        recycler.setAdapter(adaptadorAnimado);
        postagensQuery = idr.orderByChild("uid").equalTo(id).limitToLast(50);
        postagensListener = postagensQuery.addChildEventListener(new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Postagem novoItem = dataSnapshot.getValue(Postagem.class);
                // The uid is checked again on the client, on top of the query's equalTo filter.
                if (novoItem.getUid().equals(id)) {

                    // Duplicates are found with Postagem.equals, so a repeat delivery of an equal
                    // post is not added twice.
                    boolean repetido = false;
                    for (Postagem itens : items) {
                        if (itens.equals(novoItem)) {
                            repetido = true;
                        }
                    }
                    if (!repetido) {
                        // The three placeholder grids are hidden as soon as the first post is
                        // added, and they are never shown again here.
                        grid1.setVisibility(View.GONE);
                        grid2.setVisibility(View.GONE);
                        grid3.setVisibility(View.GONE);
                        items.add(novoItem);
                        // Only the appended position is notified, so existing rows are not
                        // rebound.
                        adaptador.notifyItemInserted(items.size() - 1);
                    }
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
     * Detaching keeps callbacks from touching the views of a destroyed activity. Each detach is
     * null-guarded because some listeners may never start: seguirListener exists only on another
     * user's profile, and the counter listeners exist only after the first profile load.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (usuarioListener != null) {
            usuarioRef.removeEventListener(usuarioListener);
        }
        if (seguindoListener != null) {
            seguindoRef.removeEventListener(seguindoListener);
        }
        if (seguidoresListener != null) {
            seguidoresRef.removeEventListener(seguidoresListener);
        }
        if (ingressosListener != null) {
            ingressosRef.removeEventListener(ingressosListener);
        }
        if (seguirListener != null) {
            seguirRef.removeEventListener(seguirListener);
        }
        if (postagensListener != null) {
            postagensQuery.removeEventListener(postagensListener);
        }
    }

    /**
     * Scales the view with the image_click animation driven by InterpoladorAnimacao(0.2, 20.0).
     * The animation does not delay the click, so the next screen starts while it plays.
     */
    public void anim(View v){
        final Animation scale = AnimationUtils.loadAnimation(this, R.anim.image_click);
        InterpoladorAnimacao interpolator = new InterpoladorAnimacao(0.2, 20.0);
        scale.setInterpolator(interpolator);
        v.startAnimation(scale);
    }

}
