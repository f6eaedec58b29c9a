/*
 * Shows one chat conversation, chosen by the "codigo" Intent extra, and sends messages into it
 * through Firebase Realtime Database. onCreate wires the views and installs a custom header in the
 * action bar. It then starts two live listeners: carregarChat streams the last 20 messages into a
 * RecyclerView, and carregaUser fills the header from the profiles of the group's other members.
 * enviaM pushes a new message and then sends a notification to each other member. Every listener
 * is kept in a field or map so that onDestroy can detach it, and removerUsuarios replaces the
 * profile listeners whenever the membership changes.
 */
package dws.spotparty.interfaces;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import dws.spotparty.adaptadores.AdaptadorConversa;
import dws.spotparty.assistentes.EnviarNotificacao;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.objetos.Conversa;
import dws.spotparty.objetos.Usuario;
import dws.spotparty.objetos.UsuarioGrupo;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class MensagemActivity extends AppCompatActivity
{
    /**
     * Placeholder text for an empty chat; it is hidden as soon as the first message is added.
     */
    private TextView msg;
    private ImageView bg;
    private EmojiconEditText mensagem;
    private TextView nome, nick, status;
    private CircleImageView iv;
    private LinearLayout menu;
    /**
     * The chat query, the group reference and their listeners are stored so that onDestroy can
     * detach exactly the instances that were registered.
     */
    private Query chatQuery;
    private ChildEventListener chatListener;
    private DatabaseReference grupoRef;
    private ValueEventListener grupoListener;
    /**
     * Maps each member's profile reference to the listener attached to it, so removerUsuarios can
     * detach them all before the membership listener adds them again.
     */
    private final Map<DatabaseReference, ValueEventListener> userListeners = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensagem);


        msg = findViewById(R.id.msg);
        bg = findViewById(R.id.bg);

        mensagem = findViewById(R.id.mensagem);
        RelativeLayout enviar = findViewById(R.id.envia);
        CardView cartao = findViewById(R.id.card1);
        ImageView emoji = findViewById(R.id.imgEmoji);
        // The chat key from the launching Intent; it selects the chat node, the gruposUsers node
        // and the notification target used below.
        final String CODIGO = getIntent().getStringExtra("codigo");
        LayoutInflater lf = LayoutInflater.from(this);
        // The header is inflated without a parent because barra installs it as the action bar's
        // custom view; the name, nick, status, avatar and menu views are looked up inside it.
        View v = lf.inflate(R.layout.titulo_cursivo_mensagem, null);
        nome = v.findViewById(R.id.nome);
        nick = v.findViewById(R.id.nick);
        status = v.findViewById(R.id.status);
        iv = v.findViewById(R.id.iv);
        menu = v.findViewById(R.id.edita);


        barra(v);
        // Listeners start only for a non-empty code, which is why onDestroy checks the stored
        // query and reference for null.
        if (!CODIGO.equals("")) {
            carregarChat(CODIGO);
            carregaUser(CODIGO);
        } else {
            MensagemActivity.this.finish();
        }

        // Masking with 0x00ffffff drops the alpha byte, so an opaque color 0xFF3F51B5 becomes
        // "#3f51b5", the string form the emoji popup takes for its colors.
        String tint1 = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.colorSecondary) & 0x00ffffff);
        String tint2 = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.colorPrimary) & 0x00ffffff);


        EmojIconActions emojIcon = new EmojIconActions(this, cartao, mensagem, emoji, tint1, tint2, tint2);
        emojIcon.ShowEmojIcon();

        Picasso.with(MensagemActivity.this).load("https://firebasestorage.googleapis" +
                ".com/v0/b/app-project.appspot.example/o/seamless2.png?alt=media&token=YOUR_STORAGE_TOKEN").resize(600, 600).into(bg);

        // The click handler sends with the same code that was read at creation.
        enviar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                enviaM(CODIGO);

            }
        });


    }

    private void carregaUser(final String codigo)
    {

        final DatabaseReference gu = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-project.firebaseio" +
                ".example/gruposUsers/" + codigo);

        // The reference and its listener are stored before any callback runs, so onDestroy can
        // remove them.
        grupoRef = gu;
        grupoListener = gu.addValueEventListener(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                // Each membership snapshot rebuilds the profile listeners from scratch; without
                // this step, every change would stack another listener on each member.
                removerUsuarios();
                for (DataSnapshot ds : dataSnapshot.getChildren())
                {
                    UsuarioGrupo g = ds.getValue(UsuarioGrupo.class);
                    // The signed-in user is skipped, so only the other members drive the header.
                    // All of their listeners write into the same header views, so with several
                    // members the header shows whichever profile update arrived last.
                    if (!g.getUid().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        final DatabaseReference lt = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-project" +
                                ".firebaseio.example/users/" + g.getUid());
                        userListeners.put(lt, lt.addValueEventListener(new ValueEventListener()
                        {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot)
                            {
                                final Usuario usuario = dataSnapshot.getValue(Usuario.class);

                                // If Picasso throws while the load is being set up, the bundled
                                // user drawable is shown instead.
                                try {
                                    Picasso.with(MensagemActivity.this).load(usuario.getAvatarId()).resize(200, 200).into(iv);
                                } catch (Exception e) {
                                    iv.setImageDrawable(getResources().getDrawable(R.drawable.user));
                                }

                                nome.setText(usuario.getFirstName());
                                nick.setText(String.format("@%s", usuario.getNickname()));
                                status.setText(usuario.getStatus());

                                // The click listener is replaced on every profile update, so a tap
                                // opens the newest copy of this profile.
                                menu.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        anim(v);
                                        // The profile is placed in the static
                                        // Referencias.convidado before startActivity, so it is
                                        // already set when the profile screen starts.
                                        Referencias.convidado = usuario;
                                        Intent i = new Intent(MensagemActivity.this, PerfilActivityNV.class);
                                        startActivity(i);
                                    }
                                });

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError)
                            {

                            }
                        }));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {

            }
        });

    }
    /**
     * Plays the image_click animation on the tapped view, using an InterpoladorAnimacao as its
     * timing curve.
     */
    private void anim(final View view)
    {
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.image_click);

        InterpoladorAnimacao interpolator = new InterpoladorAnimacao(0.2, 20);
        myAnim.setInterpolator(interpolator);

        view.startAnimation(myAnim);
    }

    /**
     * Sets up the message list and keeps it in step with the chat node. dados and chaves are
     * parallel lists: index i holds a message and its database key, and onChildChanged uses the
     * key to find the row to update.
     */
    private void carregarChat(final String codigo)
    {

        final RecyclerView recyclerView = findViewById(R.id.recycler);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        final ArrayList<Conversa> dados = new ArrayList<>();
        final ArrayList<String> chaves = new ArrayList<>();

        final DatabaseReference chatRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-project.firebaseio.example/chat/" + codigo);
        final AdaptadorConversa adaptadorCartoes = new AdaptadorConversa(dados, this);
        recyclerView.setHasFixedSize(true);
        // The adapter is wrapped so that every row, not only the first ones shown, scales in with
        // an overshoot over 800 ms.
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(adaptadorCartoes);
        scaleAdapter.setInterpolator(new OvershootInterpolator());
        scaleAdapter.setDuration(800);
        scaleAdapter.setFirstOnly(false);
        recyclerView.setAdapter(scaleAdapter);


        // Messages are ordered by their "codigo" value, the seconds string written by enviaM, and
        // only the last 20 are requested. On attach the listener receives up to 20 existing
        // messages through onChildAdded, then each new one as it arrives.
        chatQuery = chatRef.orderByChild("codigo").limitToLast(20);
        chatListener = chatQuery.addChildEventListener(new ChildEventListener()
        {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s)
            {
                Conversa conversa = dataSnapshot.getValue(Conversa.class);
                boolean estaLista = false;


                // Skip messages already in the list
                try {
                    for (int i = 0; i < dados.size(); i++) {
                        if (conversa.equals(dados.get(i))) {
                            estaLista = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    // stop checking and treat the message as new
                }


                // A new message is appended to both lists at the same index, the adapter is told
                // of the single insertion at the end, and the list scrolls to that row.
                if (!estaLista) {
                    dados.add(conversa);
                    chaves.add(dataSnapshot.getKey());
                    adaptadorCartoes.notifyItemInserted(dados.size() - 1);

                    msg.setVisibility(View.GONE);
                    recyclerView.scrollToPosition(dados.size() - 1);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s)
            {

                Conversa conversa = dataSnapshot.getValue(Conversa.class);

                // Matching is by the child key, which push() makes unique per message.
                int position = -1;
                // A linear search over the keys. Position stays -1 for a message that is not held
                // locally, and then nothing is updated.
                for (int i = 0; i < chaves.size(); i++) {
                    if (chaves.get(i).equals(dataSnapshot.getKey())) {
                        position = i;
                        break;
                    }
                }

                if (position > -1) {
                    adaptadorCartoes.update(position, conversa);
                }
            }

            // Removals are not handled, so a message that leaves the last-20 window stays in the
            // local list.
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot)
            {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s)
            {

            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {

            }
        });
    }

    /**
     * Detaches every stored profile listener and empties the map; it does nothing when the map is
     * empty.
     */
    private void removerUsuarios()
    {
        for (Map.Entry<DatabaseReference, ValueEventListener> e : userListeners.entrySet()) {
            e.getKey().removeEventListener(e.getValue());
        }
        userListeners.clear();
    }

    @Override
    protected void onDestroy()
    {
        // Detaches the chat, membership and profile listeners so that their callbacks stop
        // touching this activity's views after it is gone.
        super.onDestroy();
        if (chatQuery != null) {
            chatQuery.removeEventListener(chatListener);
        }
        if (grupoRef != null) {
            grupoRef.removeEventListener(grupoListener);
        }
        removerUsuarios();
    }

    /**
     * Replaces the action bar title with the custom header view.
     */
    private void barra(View v)
    {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setCustomView(v);
    }


    /**
     * Writes the typed message as a new chat child, then notifies every other member of the group.
     */
    public void enviaM(final String CODIGO)
    {
        DatabaseReference chatRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-project.firebaseio" +
                ".example/chat/" + CODIGO);
        Map<String, String> dados = new HashMap<>();


        // Milliseconds divided by 1000 give whole seconds, for example 1700000000123 becomes
        // "1700000000". This string is the message's sort key.
        Long tempo = System.currentTimeMillis() / 1000;


        // nome holds the sender's uid, not a display name; codigo is the sort key that
        // carregarChat orders by.
        dados.put("nome", FirebaseAuth.getInstance().getCurrentUser().getUid());
        dados.put("codigo", tempo.toString());
        dados.put("mensagem", mensagem.getText().toString());
        dados.put("tipo", "mensagem");
        // The text is copied before the field is cleared, because the notification callbacks run
        // later and would otherwise read an empty field.
        final String texto = mensagem.getText().toString();

        // Empty input gets a Snackbar and returns before any write or notification.
        if (!mensagem.getText().toString().equals("")) {
            // push() creates a new unique key, which is what onChildChanged later matches on.
            chatRef.push().setValue(dados);
            mensagem.setText("");
        } else {
            Snackbar.make(mensagem, "Digite uma mensagem", Snackbar.LENGTH_SHORT).show();
            return;
        }

        final DatabaseReference gu = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-project.firebaseio" +
                ".example/gruposUsers/" + CODIGO);

        // Reads the member list once. For each member it reads the sender's own profile once more
        // to build the notification text.
        gu.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                for (DataSnapshot ds : dataSnapshot.getChildren())
                {
                    final UsuarioGrupo g = ds.getValue(UsuarioGrupo.class);
                    final DatabaseReference lt = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-project" +
                            ".firebaseio.example/users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
                    lt.addListenerForSingleValueEvent(new ValueEventListener()
                    {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot)
                        {
                            Usuario user = dataSnapshot.getValue(Usuario.class);
                            // A member equal to the sender is skipped, so the sender gets no
                            // notification of their own message.
                            if (!g.getUid().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                dws.spotparty.objetos.Notificacao notificacao = null;
                                // Only the first word of the sender's first name is used: "Ana Lu"
                                // with the text "oi" gives "Ana: oi". A name without a space is
                                // used whole.
                                if (user.getFirstName().contains(" ")) {
                                    String[] p = user.getFirstName().split(" ");
                                    notificacao = EnviarNotificacao.criarNotificacao("Nova mensagem", p[0] + ": " + texto, user.getAvatarId(), "chat", g.getUid(), CODIGO);
                                } else {
                                    notificacao = EnviarNotificacao.criarNotificacao("Nova mensagem", user.getFirstName() + ": " + texto, user.getAvatarId(), "chat", g.getUid(), CODIGO);
                                }

                                // Each notification targets the member's uid and carries the chat
                                // code, with "chat" as its kind.
                                EnviarNotificacao.enviar(notificacao);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError)
                        {

                        }
                    });

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {

            }
        });

    }

}
