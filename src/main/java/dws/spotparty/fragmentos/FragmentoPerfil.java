/*
 * Shows the signed-in user's own profile as a dialog-capable fragment: header data, follow counts,
 * a ticket count and a three-column grid of that user's posts. onCreateView binds the views and
 * starts two loaders with the current user's uid. carregaSeguidores keeps a live listener on the
 * user record, and each snapshot rebinds the header and then re-creates the event-count and
 * follow-count listeners. carregaPostagens feeds the shared items list behind the grid adapter.
 * Every long-lived listener is stored next to the reference or query it was added to, so that
 * onDestroyView can detach it.
 */
package dws.spotparty.fragmentos;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import dws.spotparty.interfaces.ConfiguracoesActivity;
import dws.spotparty.interfaces.CriarPostagemActivity;
import dws.spotparty.interfaces.EditarPerfilActivity;
import dws.spotparty.interfaces.IngressosActivity;
import dws.spotparty.interfaces.SeguidoresActivity;
import dws.spotparty.interfaces.SeguindoActivity;
import dws.spotparty.objetos.Postagem;
import dws.spotparty.objetos.Usuario;
import dws.spotparty.objetos.UsuarioGrupo;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

/**
 * Views and listeners are kept in fields even where a local would do, so the warning about that is
 * silenced.
 */
@SuppressWarnings("FieldCanBeLocal")
public class FragmentoPerfil extends DialogFragment{
    private TextView nick, nome, bio, status, numeroIngressos, badge;
    private CircleImageView iv;
    private RecyclerView recycler;
    private AdaptadorPostagens adaptador;
    private LinearLayout seguindo, seguidores, grid1, grid2, grid3;
    private TextView numSeguindo, numSeguidores;
    /**
     * Running follower total, rebuilt from zero on every snapshot of the whole follow tree.
     */
    private int seguidor;
    /**
     * Backs the post adapter. It belongs to the fragment instance, not to the view, so it keeps
     * its posts if the view is recreated. The duplicate check in carregaPostagens stops those
     * posts from being added a second time.
     */
    private final ArrayList<Postagem> items = new ArrayList<>();
    /**
     * Count of direct children under this user's follow node; reset before each recount.
     */
    private int seg = 0;
    private ImageView configuracoes, oficial;
    /**
     * Each reference here is paired with the listener of the same role below, and removal must use
     * the same pair.
     */
    private DatabaseReference refUsuario, refEventos, refSeguindo, refSeguidores;
    private Query consultaPostagens;
    private ValueEventListener ouvinteUsuario, ouvinteSeguindo, ouvinteSeguidores;
    private ChildEventListener ouvinteEventos, ouvintePostagens;

    /**
     * Takes no arguments; the profile shown always comes from FirebaseAuth, not from fragment
     * arguments.
     */
    public static FragmentoPerfil newInstance() {
        return new FragmentoPerfil();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false so the fragment machinery adds the view to the container itself.
        final View inflatedView = inflater.inflate(R.layout.activity_perfil, container, false);
        iv = (CircleImageView) inflatedView.findViewById(R.id.iv);
        badge = (TextView) inflatedView.findViewById(R.id.badge);
        numeroIngressos = (TextView) inflatedView.findViewById(R.id.numeroIngressos);
        seguidores = (LinearLayout) inflatedView.findViewById(R.id.seguidores);
        numSeguindo = (TextView) inflatedView.findViewById(R.id.numSeguindo);
        nick = (TextView) inflatedView.findViewById(R.id.nick);
        nome = (TextView) inflatedView.findViewById(R.id.nome);
        bio = (TextView) inflatedView.findViewById(R.id.bio);
        status = (TextView) inflatedView.findViewById(R.id.status);
        seguindo = (LinearLayout) inflatedView.findViewById(R.id.seguindo);
        numSeguidores = (TextView) inflatedView.findViewById(R.id.numSeguidores);
        LinearLayout abrirIngressos = (LinearLayout) inflatedView.findViewById(R.id.abrirIngressos);
        recycler = (RecyclerView) inflatedView.findViewById(R.id.rv_timeline);
        TextView seguir = (TextView) inflatedView.findViewById(R.id.seguir);
        TextView editarPerfil = (TextView) inflatedView.findViewById(R.id.editar_perfil);
        TextView deixarSeguir = (TextView) inflatedView.findViewById(R.id.deixar_seguir);
        oficial = (ImageView) inflatedView.findViewById(R.id.oficial);
        grid1 = (LinearLayout) inflatedView.findViewById(R.id.grid1);
        grid2 = (LinearLayout) inflatedView.findViewById(R.id.grid2);
        grid3 = (LinearLayout) inflatedView.findViewById(R.id.grid3);
        configuracoes = (ImageView) inflatedView.findViewById(R.id.configuracoes);
        LinearLayout adicionarEvento = (LinearLayout) inflatedView.findViewById(R.id.add_foto);

        ImageView mais = (ImageView) inflatedView.findViewById(R.id.mais);
        // The overflow button is not used on this screen.
        mais.setVisibility(View.GONE);

        // Publishes the current uid to the shared Referencias holder. A signed-in user is a
        // precondition here, because a null getCurrentUser() would throw.
        Referencias.USERFIREBASEID = FirebaseAuth.getInstance().getCurrentUser().getUid();

        editarPerfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EditarPerfilActivity.class);
                getContext().startActivity(intent);
            }
        });

        abrirIngressos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anim(v);
                // This is a one-shot read: the listener removes itself after the first snapshot.
                // It stores the user in Referencias.convidado before IngressosActivity starts, so
                // that screen can read it.
                final DatabaseReference dbRefImagem = FirebaseDatabase.getInstance().getReferenceFromUrl("https://database.example/users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
                ValueEventListener mUsuarioListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Referencias.convidado = dataSnapshot.getValue(Usuario.class);
                        Intent intent = new Intent(getActivity(),IngressosActivity.class);
                        getActivity().startActivity(intent);

                        dbRefImagem.removeEventListener(this);
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {}
                };
                dbRefImagem.addValueEventListener(mUsuarioListener);
            }
        });

        adicionarEvento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anim(view);
                Intent intent = new Intent(getContext(), CriarPostagemActivity.class);
                getContext().startActivity(intent);
            }
        });

        // Follow and unfollow are hidden, because both loaders below are always given the
        // signed-in user's own uid.
        deixarSeguir.setVisibility(View.GONE);
        seguir.setVisibility(View.GONE);

        // Three columns, scrolling vertically; items of different heights pack into the shortest
        // column.
        StaggeredGridLayoutManager gridlayout = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recycler.setLayoutManager(gridlayout);

        // Both loaders use the same uid. carregaSeguidores must not run before the views above are
        // bound, since its callbacks write to them.
        carregaSeguidores(FirebaseAuth.getInstance().getCurrentUser().getUid());
        carregaPostagens(FirebaseAuth.getInstance().getCurrentUser().getUid());
        return inflatedView;
    }

    private void carregaSeguidores(final String id) {
        DatabaseReference Ref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://database.example/users/" + id);
        refUsuario = Ref;

        // The listener stays attached, so every change to the user record re-runs this whole body.
        // That rebinds the header, re-installs the click listeners and swaps out the event and
        // follow listeners.
        ouvinteUsuario = Ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final Usuario u = dataSnapshot.getValue(Usuario.class);
                // No update happens if the record is missing or the user has signed out since the
                // listener was added.
                if (u == null || FirebaseAuth.getInstance().getCurrentUser() == null) return;

                // These particular avatar values fall back to the bundled default image instead of
                // being loaded as URLs.
                if (u.getAvatarId().equals("666") || u.getAvatarId().equals("666") || u.getAvatarId().equals("../perfil/projectavatar.svg")) {
                    iv.setImageResource(R.drawable.user);
                } else {
                    // The image is scaled to 200x200 and centre-cropped to fill the circular view.
                    Picasso.with(getContext()).load(u.getAvatarId()).resize(200, 200).centerCrop().into(iv);
                }
                nick.setText(String.format("@%s", u.getNickname()));

                // An empty social value hides both the badge label and the icon. Any other value
                // gets a label from Badge.getRotulo, and the switch below picks the icon style.
                if (!u.getSocial().equals("")) {
                    badge.setText(Badge.getRotulo(u.getSocial()));
                    oficial.setVisibility(View.VISIBLE);

                    if (!u.getSocial().equals("")) {
                        // Values "1" to "4" each set their own background, icon and 5px padding;
                        // any other value hides the icon. Exceptions from the resource lookups are
                        // caught and ignored, so the name, bio and status below are still bound.
                        try {
                            switch (u.getSocial()) {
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
                        } catch (Exception e) {
                        }
                    }
                } else {
                    oficial.setVisibility(View.GONE);
                    badge.setVisibility(View.GONE);
                }

                nome.setText(u.getFirstName());
                bio.setText(u.getBio());
                status.setText(u.getStatus());

                seguindo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        anim(v);
                        Intent intent = new Intent(getContext(), SeguindoActivity.class);
                        // Passes the profile uid so the next screen knows whose list to show.
                        intent.putExtra("uid", id);
                        getContext().startActivity(intent);
                    }
                });

                seguidores.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        anim(v);
                        Intent intent = new Intent(getContext(), SeguidoresActivity.class);
                        intent.putExtra("uid", id);
                        getContext().startActivity(intent);
                    }
                });

                configuracoes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), ConfiguracoesActivity.class);
                        startActivity(intent);
                    }
                });


                // Called on every user snapshot; carregaEventos removes its previous listener
                // itself before adding a new one.
                carregaEventos();

                // The follow-count listener is replaced, not added again, so repeated user
                // snapshots never stack duplicates. refSeguindo and ouvinteSeguindo are always
                // assigned together.
                DatabaseReference seguindo = FirebaseDatabase.getInstance().getReferenceFromUrl("https://database.example/seguidores/" + id);
                if (ouvinteSeguindo != null) refSeguindo.removeEventListener(ouvinteSeguindo);
                refSeguindo = seguindo;
                seg = 0;
                ouvinteSeguindo = seguindo.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        seg = 0;
                        for (final DataSnapshot ds2 : dataSnapshot.getChildren()) {
                            seg++;
                        }
                        // The count is zero-padded to three digits, e.g. 5 becomes "005", 42
                        // becomes "042" and 150 stays "150".
                        if (seg<10)numSeguindo.setText(String.format("00%s", String.valueOf(seg)));
                        else if (seg<100)numSeguindo.setText(String.format("0%s", String.valueOf(seg)));
                        else numSeguindo.setText(String.valueOf(seg));
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {}
                });

                seguidor = 0;
                // This listens to the whole follow tree, not just one user's branch. Any change
                // anywhere below it triggers a full recount.
                DatabaseReference seguidores = FirebaseDatabase.getInstance().getReferenceFromUrl("https://database.example/seguidores/");
                if (ouvinteSeguidores != null) refSeguidores.removeEventListener(ouvinteSeguidores);
                refSeguidores = seguidores;
                // Shown until the first snapshot arrives.
                numSeguidores.setText("0");
                ouvinteSeguidores = seguidores.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        seguidor = 0;
                        // Conta em quantas listas de seguidos este usuário aparece
                        for (final DataSnapshot ds : dataSnapshot.getChildren()) {
                            for (final DataSnapshot ds2 : ds.getChildren()) {
                                // Each entry in each user's list is read as a UsuarioGrupo and
                                // matched on uid. For example, if this uid appears in two
                                // different lists, the count is 2 and "002" is displayed.
                                UsuarioGrupo u = ds2.getValue(UsuarioGrupo.class);
                                if (u.getUid().equals(id)){
                                    seguidor++;
                                }
                            }
                        }
                        // Uses the same three-digit padding as the following count.
                        if (seguidor<10)numSeguidores.setText(String.format("00%s", String.valueOf(seguidor)));
                        else if (seguidor<100)numSeguidores.setText(String.format("0%s", String.valueOf(seguidor)));
                        else numSeguidores.setText(String.valueOf(seguidor));
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {}
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });

    }

    /**
     * Counts the children under the user's tempo node into numeroIngressos. onChildAdded fires
     * once for each existing child when the listener is attached, then once for each new child.
     * Resetting the text to "0" first makes the replayed children produce the full count.
     */
    public void carregaEventos() {
        DatabaseReference seguindo = FirebaseDatabase.getInstance().getReferenceFromUrl("https://database.example/tempo/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Called again on each user snapshot, so the old listener must go before the text is
        // reset. Otherwise both listeners would increment the same label.
        if (ouvinteEventos != null) refEventos.removeEventListener(ouvinteEventos);
        refEventos = seguindo;

        numeroIngressos.setText("0");

        ouvinteEventos = seguindo.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Integer.parseInt accepts the padded text: "007" parses to 7, plus one gives 8,
                // shown as "008". At 99 the next value is 100, which is shown unpadded.
                int proximo = Integer.parseInt(numeroIngressos.getText().toString()) + 1;
                if (proximo<10)numeroIngressos.setText(String.format("00%s", String.valueOf(proximo)));
                else if (proximo<100)numeroIngressos.setText(String.format("0%s", String.valueOf(proximo)));
                else numeroIngressos.setText(String.valueOf(proximo));
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {}

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {}

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {}

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }


    /**
     * Loads the newest 50 posts whose uid matches id, however many newer posts other users have.
     */
    public void carregaPostagens(final String id) {
        final DatabaseReference mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReferenceFromUrl("https://database.example/postagens/");
        // A new adapter is created over the same items list each time, so posts kept from an
        // earlier view show up at once.
        adaptador = new AdaptadorPostagens(items, getContext());
        recycler.setHasFixedSize(true);
        // Wraps the adapter so items scale in with an 800 ms overshoot. Because setFirstOnly is
        // false, this runs on every bind, not only the first.
        final ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(adaptador);
        scaleAdapter.setInterpolator(new OvershootInterpolator());
        scaleAdapter.setDuration(800);
        scaleAdapter.setFirstOnly(false);
        recycler.setAdapter(scaleAdapter);

        // The query and its listener are kept so onDestroyView can detach them.
        consultaPostagens = mFirebaseDatabaseReference.orderByChild("uid").equalTo(id).limitToLast(50);
        ouvintePostagens = consultaPostagens.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                final Postagem p = dataSnapshot.getValue(Postagem.class);
                // The query already keeps only this user's posts; the check repeats it.
                if (p.getUid().equals(id)) {
                    boolean postado = false;

                    // Relies on Postagem.equals. This matters when the listener replays existing
                    // children into a list that already holds them from an earlier view of the
                    // same fragment.
                    for (Postagem post : items) if (post.equals(p)) {
                        postado = true;
                    }


                    if (!postado) {
                        // The placeholder grids are hidden once there is at least one post to
                        // show.
                        grid1.setVisibility(View.GONE);
                        grid2.setVisibility(View.GONE);
                        grid3.setVisibility(View.GONE);
                        items.add(p);
                        // The list has just been appended to, so the new post sits at index size
                        // minus one.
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

    @Override
    public void onDestroyView() {
        // Each check guards a listener that may never have been attached. For example, the event
        // and follow listeners only exist after the first user snapshot. The listener passed with
        // each call is the one stored with that reference or query.
        if (ouvinteUsuario != null) refUsuario.removeEventListener(ouvinteUsuario);
        if (ouvinteEventos != null) refEventos.removeEventListener(ouvinteEventos);
        if (ouvinteSeguindo != null) refSeguindo.removeEventListener(ouvinteSeguindo);
        if (ouvinteSeguidores != null) refSeguidores.removeEventListener(ouvinteSeguidores);
        if (ouvintePostagens != null) consultaPostagens.removeEventListener(ouvintePostagens);
        super.onDestroyView();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // If the superclass gives no animation but a resource id was passed, the animation is
        // loaded from that id so the listener below can still be attached.
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);

        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }

        if (anim != null) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The whole window ignores touches while the transition runs; this stops taps
                    // on views that are still moving.
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Touch input comes back when the transition ends. This needs the activity to
                    // still be attached at that point.
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        return anim;
    }

    /**
     * Plays the shared click-feedback animation on the tapped view, using the custom
     * InterpoladorAnimacao with the given parameters. It is called at the start of several click
     * handlers, before the next screen opens.
     */
    public void anim(View view) {
        Animation animacao = AnimationUtils.loadAnimation(getContext(), R.anim.image_click);
        InterpoladorAnimacao interpolator = new InterpoladorAnimacao(0.2, 20.0);
        animacao.setInterpolator(interpolator);
        view.startAnimation(animacao);
    }
}
