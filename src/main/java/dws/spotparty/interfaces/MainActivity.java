/*
 * Hosts the main screen: five fragments stacked in one container, switched by a bottom bar or by
 * horizontal flings, plus an action bar title that opens SeletorActivity. Sign-in drives the rest.
 * onCreate builds an auth listener that onStart registers. Each time a user is present, that
 * listener loads the user's record, the private groups they belong to and a badge counting unrated
 * events that pass VerificaData, then schedules the Notificacoes job and starts the SpotParty
 * service. Database listeners are kept in fields, so each load first detaches the previous one and
 * onStop detaches them all.
 */
package dws.spotparty.interfaces;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import dws.spotparty.R;
import dws.spotparty.adaptadores.AdaptadorGrupos;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.assistentes.VerificaData;
import dws.spotparty.dialogos.DialogoDados;
import dws.spotparty.dialogos.DialogoNick;
import dws.spotparty.fragmentos.FragmentoMensagens;
import dws.spotparty.fragmentos.FragmentoPerfil;
import dws.spotparty.fragmentos.FragmentoPessoas;
import dws.spotparty.fragmentos.FragmentoSpot;
import dws.spotparty.fragmentos.FragmentoVendas;
import dws.spotparty.objetos.Grupo;
import dws.spotparty.objetos.ImageViewRedonda;
import dws.spotparty.objetos.Usuario;
import dws.spotparty.objetos.UsuarioGrupo;
import dws.spotparty.servicos.Notificacoes;
import dws.spotparty.servicos.SpotParty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

/**
 * Acts as its own GestureDetector listener. Only onFling has behaviour; the other gesture
 * callbacks return false or do nothing.
 */
public class MainActivity extends AppCompatActivity implements View.OnTouchListener, GestureDetector.OnGestureListener {
    /**
     * Obtained in a field initializer, before onCreate runs; configuraNavegacao uses it to add and
     * hide the five fragments.
     */
    private final FragmentManager fm = getSupportFragmentManager();
    /**
     * One fragment per bottom bar tab, fragment1 for tab_home through fragment5 for tab_usr. All
     * five stay added and are only shown or hidden.
     */
    private final Fragment fragment1 = new FragmentoPessoas();
    private final Fragment fragment2 = new FragmentoSpot();
    private final Fragment fragment3 = new FragmentoVendas();
    private final Fragment fragment4 = new FragmentoMensagens();
    private final Fragment fragment5 = new FragmentoPerfil();
    /**
     * Holds fragment2 to fragment5 only, so indexOf gives 0 to 3 for them and -1 for fragment1.
     * transicaoFragmento uses that index to pick a slide direction.
     */
    private final ArrayList<Fragment> views = new ArrayList<>();
    /**
     * The fragment currently on screen; every transition hides it before showing the target, so
     * one fragment is visible at a time.
     */
    private Fragment active;
    /**
     * loginRedirecionado stops the auth listener from opening LoginActivity more than once.
     * nickPedido and dadosPedidos make each dialog appear at most once per activity instance,
     * since nothing here resets them.
     */
    private boolean loginRedirecionado = false, nickPedido, dadosPedidos;
    /**
     * INDICE is the tab position used by onFling. ANTERIOR is the number (1 to 5) of the
     * previously selected tab, 0 before any selection. pendentes counts unrated events for the
     * badge, and gruposCount counts private groups loaded.
     */
    private int INDICE = 0, ANTERIOR = 0, pendentes = 0, gruposCount = 0;
    private BottomBar navigation;
    private GestureDetector gestureDetector;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Each reference is stored next to its listener so soltaUser and soltaGrupos can detach the
     * listener from the same reference it was added to.
     */
    private DatabaseReference refUser, refEventos;
    private ValueEventListener userListener, eventosListener;
    private Query refGruposUsers;
    private ChildEventListener gruposListener;
    /**
     * Fling limits in pixels and pixels per second: a swipe counts when it moves more than 120
     * horizontally, drifts at most 250 vertically and is faster than 200.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mAuth = FirebaseAuth.getInstance();
        //Mantem status login, se estiver null redireciona para login
        try {
            // requireNonNull turns a signed-out state into an exception, so the catch below sends
            // the user to login instead of building the tabs and title bar.
            Referencias.USERFIREBASEID = Objects.requireNonNull(mAuth.getCurrentUser()).getUid();
            //Configuração de navegação e views
            configuraNavegacao();
            configuraBarra();
        } catch (Exception e) {
            // navigateToLogin finishes the activity, but onCreate still runs to its end.
            navigateToLogin();
        }
        // Runs even after a redirect, so mAuthListener is never null when onStart passes it to
        // addAuthStateListener.
        verifica_login();
    }

    /**
     * Replaces the action bar title with a custom view whose text opens SeletorActivity when
     * tapped. requireNonNull throws if there is no action bar, and onCreate's catch then treats
     * that like a missing user.
     */
    private void configuraBarra() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        final View viewActionBar = LayoutInflater.from(this).inflate(R.layout.titulo_cursivo_main, null);
        TextView textviewTitle = viewActionBar.findViewById(R.id.title);
        // getTitle gives the activity label, shown in the custom title.
        textviewTitle.setText(getTitle());
        viewActionBar.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentActivity(v);
            }
        });
        getSupportActionBar().setCustomView(viewActionBar);
        getSupportActionBar().setElevation(4.0f);
    }

    public void presentActivity(View view) {
        // The tapped view becomes a shared element under the transition name titulo.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "titulo");
        // Width and height are halved in integer arithmetic before the float position is added.
        // For x = 40 and width = 101 the result is 40 + 50 = 90.
        int revealX = (int) (view.getX() + view.getWidth() / 2);
        int revealY = (int) (view.getY() + view.getHeight() / 2);
        Intent intent = new Intent(this, SeletorActivity.class);
        intent.putExtra("EXTRA_CIRCULAR_REVEAL_X", revealX);
        intent.putExtra("EXTRA_CIRCULAR_REVEAL_Y", revealY);
        ActivityCompat.startActivity(this, intent, options.toBundle());
    }

    /**
     * Adds all five fragments in separate transactions, fragment1 last, then hides all but
     * fragment1. The app therefore opens on the home tab, with the others already attached and
     * only waiting to be shown.
     */
    private void configuraNavegacao() {
        navigation = findViewById(R.id.navigation);
        fm.beginTransaction().add(R.id.content, fragment5, "5").commit();
        fm.beginTransaction().add(R.id.content, fragment4, "4").commit();
        fm.beginTransaction().add(R.id.content, fragment3, "3").commit();
        fm.beginTransaction().add(R.id.content, fragment2, "2").commit();
        fm.beginTransaction().add(R.id.content, fragment1, "1").commit();
        // fragment1 starts as active, matching the home tab.
        active = fragment1;

        fm.beginTransaction().hide(fragment2).commit();
        fm.beginTransaction().hide(fragment3).commit();
        fm.beginTransaction().hide(fragment4).commit();
        fm.beginTransaction().hide(fragment5).commit();

        // Each branch runs transicaoFragmento before setting ANTERIOR, so the transition still
        // sees the tab being left.
        navigation.setOnTabSelectListener(new OnTabSelectListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onTabSelected(@IdRes int tabId) {
                switch (tabId) {
                    case R.id.tab_home:
                        transicaoFragmento(fragment1);
                        ANTERIOR = 1;
                        break;
                    case R.id.tab_local:
                        transicaoFragmento(fragment2);
                        // Selecting tab_local clears the badge that carregaUser sets for unrated
                        // events.
                        navigation.getTabWithId(R.id.tab_local).removeBadge();
                        ANTERIOR = 2;
                        break;
                    case R.id.tab_loja:
                        transicaoFragmento(fragment3);
                        ANTERIOR = 3;
                        break;
                    case R.id.tab_photo:
                        transicaoFragmento(fragment4);
                        ANTERIOR = 4;
                        break;
                    case R.id.tab_usr:
                        transicaoFragmento(fragment5);
                        ANTERIOR = 5;
                        break;
                }
            }
        });
        //Definição de fragmentos para view, assim como gestos de slide
        views.add(fragment2);
        views.add(fragment3);
        views.add(fragment4);
        views.add(fragment5);
        // The activity is both context and listener; touches reach the detector through
        // dispatchTouchEvent.
        gestureDetector = new GestureDetector(this, this);
    }

    /**
     * Picks the slide direction by comparing ANTERIOR with a threshold taken from the target's
     * position in views. Leaving tab 3 for fragment4 (index 2) gives 3 < 4, so the target enters
     * from the right. Leaving tab 5 for fragment3 (index 1) fails 5 < 3 and passes 5 > 1, so it
     * enters from the left. For fragment1 (index -1), only ANTERIOR 0 takes the first branch.
     */
    public void transicaoFragmento(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (ANTERIOR < views.indexOf(fragment) + 1 + 1) {
            ft.setCustomAnimations(R.anim.entrar_para_direita, R.anim.sair_para_esquerda)
                    .hide(active).show(fragment).commit();
            active = fragment;
        } else if (ANTERIOR > views.indexOf(fragment) + 1 - 1) {
            ft.setCustomAnimations(R.anim.entrar_para_esquerda, R.anim.sair_para_direita)
                    .hide(active).show(fragment).commit();
            active = fragment;
        } else {
            active = fragment;
        }
    }

    /**
     * Registers the auth listener built in verifica_login, then loads the user directly and writes
     * online as "0".
     */
    @Override
    public void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(mAuthListener);
        try {
            carregaUser();
            // getCurrentUser().getUid() throws when no user is signed in. The empty catch then
            // skips both the load and the write.
            DatabaseReference mDatabaseUser = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
            Map<String, Object> userUpdates = new HashMap<>();
            userUpdates.put("online", "0");
            mDatabaseUser.updateChildren(userUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mAuth.removeAuthStateListener(mAuthListener);
        soltaUser();
        soltaGrupos();
    }

    private void soltaUser() {
        // The null checks cover a load that never ran. Each reference is assigned before its
        // listener, so a non-null listener means its reference is set.
        if (userListener != null) refUser.removeEventListener(userListener);
        if (eventosListener != null) refEventos.removeEventListener(eventosListener);
    }

    private void soltaGrupos() {
        if (gruposListener != null) refGruposUsers.removeEventListener(gruposListener);
    }

    @Override
    public void onResume() {
        // Repeats onStart's load and online write. carregaUser detaches its earlier listeners
        // first, so calling it from both places does not stack listeners.
        super.onResume();
        try {
            carregaUser();
            DatabaseReference mDatabaseUser = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
            Map<String, Object> userUpdates = new HashMap<>();
            userUpdates.put("online", "0");
            mDatabaseUser.updateChildren(userUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Writes online as "1", the opposite value to onStart and onResume. Any exception,
        // including one from a signed-out user, is ignored.
        super.onDestroy();
        try {
            DatabaseReference mDatabaseUser = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
            Map<String, Object> userUpdates = new HashMap<>();
            userUpdates.put("online", "1");
            mDatabaseUser.updateChildren(userUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates a private group owned by the current user and records them as its adm member. The
     * current time in seconds is both the group key under grupos and its codigo, so two calls in
     * the same second write to the same node.
     */
    private void criarGrupo() {
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/grupos/");
        DatabaseReference mDatabaseGroups = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/gruposUsers/");
        long unixTime = System.currentTimeMillis() / 1000L;

        Grupo grupo = new Grupo();
        grupo.setNome("Meu grupo incrível!");

        grupo.setCodigo(String.valueOf(unixTime));
        grupo.setImagem("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/perfil%2Fuser.png?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        grupo.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
        grupo.setTipo("privado");
        grupo.setDescricao("Por que não vamos à uma festa?");
        // updateChildren merges the group's map into the node instead of replacing it.
        mDatabase.child(String.valueOf(unixTime)).updateChildren(grupo.toMap());

        UsuarioGrupo usuarioGrupo = new UsuarioGrupo();
        //Usuário GID FUNÇÃO
        usuarioGrupo.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
        usuarioGrupo.setFuncao("adm");
        usuarioGrupo.setGid(String.valueOf(unixTime));

        // Membership lives at gruposUsers/<gid>/<uid>, the layout carregaGrupos reads. Its child
        // listener gets the new node through onChildAdded, so the group appears without a reload.
        mDatabaseGroups.child(usuarioGrupo.getGid()).child(usuarioGrupo.getUid()).updateChildren(usuarioGrupo.toMap());
    }

    /**
     * Builds the horizontal group strip and fills it from the database. Each membership node that
     * lists the current user triggers a read of the group itself, and only groups whose tipo is
     * privado are added. Each call starts with an empty list and a new adapter.
     */
    private void carregaGrupos() {
        final RecyclerView recyclerView = this.findViewById(R.id.recyclerGrupos);
        final ImageViewRedonda add_grupo = findViewById(R.id.add_grupo);
        add_grupo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                criarGrupo();
            }
        });
        final ArrayList<Grupo> grupos = new ArrayList<>();
        final AdaptadorGrupos adaptadorGrupos = new AdaptadorGrupos(grupos, this);
        // A single row laid out horizontally makes the strip scroll sideways.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        recyclerView.setHasFixedSize(true);

        final ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(adaptadorGrupos);
        animationAdapter.setInterpolator(new OvershootInterpolator());
        animationAdapter.setDuration(800);
        // setFirstOnly(false) replays the scale-in on every bind, not only on first appearance.
        animationAdapter.setFirstOnly(false);
        recyclerView.setAdapter(animationAdapter);

        DatabaseReference mDatabaseGroups = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/gruposUsers/");

        // Detaches the previous child listener so repeated auth callbacks do not add each group
        // twice.
        soltaGrupos();
        refGruposUsers = mDatabaseGroups.orderByChild("codigo");
        gruposListener = refGruposUsers.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // dataSnapshot is one gruposUsers/<gid> node, and its children are that group's
                // members.
                for (DataSnapshot usuariosDataSnapshot : dataSnapshot.getChildren()) {
                    UsuarioGrupo usuarioGrupo = usuariosDataSnapshot.getValue(UsuarioGrupo.class);
                    if (usuarioGrupo.getUid().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        // Memberships whose gid is mensagem are skipped and never shown as groups.
                        if (!usuarioGrupo.getGid().equals("mensagem")) {
                            final DatabaseReference refGrupos = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/grupos/" + usuarioGrupo.getGid());
                            refGrupos.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    try {
                                        // getValue returns null for a missing group. The catch
                                        // below then drops it, as it does when tipo is null.
                                        Grupo grupo = dataSnapshot.getValue(Grupo.class);
                                        if (grupo.getTipo().equals("privado")) {
                                            grupos.add(grupo);
                                            adaptadorGrupos.notifyDataSetChanged();
                                            adaptadorGrupos.notifyItemInserted(grupos.size() - 1);
                                            gruposCount++;
                                            // With three or more private groups the add button is
                                            // hidden. Below that it is shown. gruposCount is reset
                                            // in the auth listener before each load.
                                            if (gruposCount >= 3) {
                                                add_grupo.setVisibility(View.GONE);
                                            } else {
                                                add_grupo.setVisibility(View.VISIBLE);
                                            }
                                            // The listener is removed once the group is added, so
                                            // later edits to that group do not append it again.
                                            refGrupos.removeEventListener(this);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(final DataSnapshot dataSnapshot) {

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
     * Attaches two value listeners. One watches the user's node and opens the nickname and data
     * dialogs when those fields are empty; the other watches eventosLocais and recounts the
     * tab_local badge. Earlier listeners are detached first, so onStart, onResume and the auth
     * listener can all call it.
     */
    private void carregaUser() {
        DatabaseReference mDatabaseUsers = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        final DatabaseReference mEventosLocais = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/eventosLocais/");

        soltaUser();
        refUser = mDatabaseUsers;
        refEventos = mEventosLocais;
        userListener = mDatabaseUsers.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Usuario usuario = dataSnapshot.getValue(Usuario.class);
                ImageView perfil = findViewById(R.id.imageView);
                // Asks once for a missing nickname and for the data a purchase needs.
                if (usuario != null && TextUtils.isEmpty(usuario.getNickname()) && !nickPedido) {
                    nickPedido = true;
                    DialogoNick.newInstance().show(getSupportFragmentManager(), "nick");
                }
                if (usuario != null && TextUtils.isEmpty(usuario.getCpf()) && !dadosPedidos) {
                    dadosPedidos = true;
                    verificaDados();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        eventosListener = mEventosLocais.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The count restarts with every events snapshot. Each unrated event then adds one
                // as its rating read arrives.
                pendentes = 0;
                for (DataSnapshot eventoSnapshot : dataSnapshot.getChildren()) {
                    // Each event needs a data child; VerificaData.verificaData decides from it
                    // whether the event is counted.
                    String data = eventoSnapshot.child("data").getValue().toString();
                    if (VerificaData.verificaData(data)) {
                        // The rating is looked up at avaliacoes/<uid>/<eventKey>; no value there
                        // means the user has not rated that event.
                        final DatabaseReference refAvaliacao = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/avaliacoes/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + eventoSnapshot.getKey());
                        refAvaliacao.addValueEventListener(new ValueEventListener() {
                            private boolean avaliada = false;

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Each listener has its own flag, so every event without a
                                // rating is counted once.
                                if (!avaliada) {
                                    if (dataSnapshot.getValue() == null) {
                                        // With three events passing the check and one of them
                                        // rated, two listeners find no value, and the badge goes
                                        // to 1 and then 2.
                                        pendentes++;
                                        navigation.getTabWithId(R.id.tab_local).setBadgeCount(pendentes);
                                        refAvaliacao.removeEventListener(this);
                                        avaliada = true;
                                    }

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Only builds the auth listener; onStart registers it and onStop removes it. With a user it
     * stores the uid, reloads the user and groups, schedules the job and starts the service.
     * Without a user it redirects to login once.
     */
    public void verifica_login() {
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    Referencias.USERFIREBASEID = user.getUid();
                    carregaUser();
                    // Reset before carregaGrupos because each load counts its private groups from
                    // zero.
                    gruposCount = 0;
                    carregaGrupos();

                    FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(MainActivity.this));
                    // Lifetime.FOREVER with setRecurring keeps the job scheduled across device
                    // reboots and runs it repeatedly.
                    Job myJob = dispatcher.newJobBuilder()
                            .setService(Notificacoes.class) // the JobService that will be called
                            .setTag("JOB") // uniquely identifies the job
                            .setLifetime(Lifetime.FOREVER)
                            .setRecurring(true)
                            .setTrigger(Trigger.executionWindow(0, 30)) // start between 0 and 30 seconds from now
                            .setReplaceCurrent(true) // overwrite an existing job with the same tag
                            .build();
                    // mustSchedule throws if the driver cannot schedule the job instead of
                    // returning a result code.
                    dispatcher.mustSchedule(myJob);
                    // Checked first so the service is started only when it is not already listed
                    // as running.
                    if (!isMyServiceRunning(SpotParty.class)) startService(new Intent(MainActivity.this, SpotParty.class));
                } else if (!loginRedirecionado) {
                    navigateToLogin();
                    loginRedirecionado = true;
                }
            }
        };
    }

    /**
     * Scans the running services reported by ActivityManager and matches them by fully qualified
     * class name.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void verificaDados() {
        DialogoDados dialog = DialogoDados.newInstance();
        // setCancelable(false) blocks dismissal by the back button or by a touch outside the
        // dialog.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "Dados");
    }

    private void navigateToLogin() {
        //Redireciona para Login
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("logout", true);
        intent.putExtra("novo", true);
        // NEW_TASK with CLEAR_TASK removes every activity in the task before LoginActivity starts,
        // and finish ends this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The View parameter matches the signature of a layout onClick handler. The method plays the
     * click animation and opens the system share chooser with a plain-text invite.
     */
    public void compartilhar(View v) {
        anim(v);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Baixe agora mesmo o Spotparty na PlayStore! \n https://play.google.com/store/apps/details?id=dws.spotparty");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share with"));
    }

    public void novo_evento(View v) {
        anim(v);
        Intent intent = new Intent(this, CriarEventoPublico.class);
        startActivity(intent);
    }

    public void contato(View v) {
        anim(v);
        // Shows the contact address in a long Snackbar.
        Snackbar.make(v, "contact@mail.example", Snackbar.LENGTH_LONG).setAction("Action", null).show();
    }

    public void perfil(View v) {
        anim(v);
        // FragmentoPerfil is shown here as a separate dialog instance, not the fragment5 used by
        // the tab.
        FragmentoPerfil dialog = FragmentoPerfil.newInstance();
        dialog.show(getSupportFragmentManager(), "perfil");
    }

    public void anim(View v) {
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.image_click);
        // InterpoladorAnimacao replaces the animation's own interpolator before it starts on the
        // tapped view.
        InterpoladorAnimacao interpolator = new InterpoladorAnimacao(0.2, 20);
        myAnim.setInterpolator(interpolator);
        v.startAnimation(myAnim);
    }

    public void sair(View v) {
        anim(v);
        // Goes to login through navigateToLogin; no sign-out call is made here.
        navigateToLogin();
    }

    /**
     * Moves one tab per horizontal fling. A fling from x = 500 to x = 300 at 800 px/s with little
     * vertical drift, on the tab at position 2, moves 200 (> 120) at a speed above 200, so
     * position 3 is selected. Flings are ignored while tab_home is current, and the method always
     * returns false.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
            return false;
        INDICE = navigation.getCurrentTabPosition();
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            // Position 4 is the last of the five tabs, so only positions 0 to 3 can advance.
            if (INDICE <= 3) {
                if (navigation.getCurrentTabId() != R.id.tab_home) {
                    navigation.selectTabAtPosition(INDICE + 1, true);
                    // INDICE is read from the bar at the start of each fling, so a tab
                    // selected by tap is followed as well.
                    INDICE++;
                }
            }
        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            // Position 0 has no tab before it.
            if (INDICE >= 1) {
                if (navigation.getCurrentTabId() != R.id.tab_home) {
                    navigation.selectTabAtPosition(INDICE - 1, true);
                    INDICE--;
                }
            }
        }
        return false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Sends touches from any view that has this listener to the same detector.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every menu item as handled without acting on it.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super runs first, so child views still get the event. The detector then sees every touch
        // on the window, and its result replaces super's return value.
        super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }
}
