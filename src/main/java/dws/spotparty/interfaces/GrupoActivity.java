/*
 * Shows one group's chat screen for the group code passed in the starting intent's "codigo" extra.
 * A value listener on the group node fills the custom action bar, the background and the emoji
 * input, and wires the send and edit buttons each time the group data changes. A child listener on
 * the chat node keeps the last 50 messages in a RecyclerView. Sending pushes a map to the chat
 * node, then reads the group's member list and notifies every member other than the signed-in
 * user. Both listeners are kept in fields so onDestroy can detach them, and the loaded group is
 * published in Referencias.grupo, which the notification step reads.
 */
package dws.spotparty.interfaces;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.squareup.picasso.Target;

import dws.spotparty.R;
import dws.spotparty.adaptadores.AdaptadorConversa;
import dws.spotparty.assistentes.EnviarNotificacao;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.objetos.Conversa;
import dws.spotparty.objetos.Grupo;
import dws.spotparty.objetos.Usuario;
import dws.spotparty.objetos.UsuarioGrupo;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class GrupoActivity extends AppCompatActivity {

    /**
     * Group code from the intent, used as the path segment for the group, chat and member nodes.
     */
    private String CODIGO;
    /**
     * Assigned inside the group callback, the same place the send button gets its listener, so
     * enviaM only runs after it is set.
     */
    private EmojiconEditText editText;
    /**
     * The reference and its listener are both kept so onDestroy can detach the exact listener that
     * was added.
     */
    private DatabaseReference grupoRef;
    private ValueEventListener grupoListener;
    /**
     * Kept for the same reason, for the chat listener attached in carregarChat.
     */
    private Query chatQuery;
    private ChildEventListener chatListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grupo);
        CODIGO = getIntent().getStringExtra("codigo");
        // Inflated once with no parent and reused as the action bar view on every group update.
        final View titulo = LayoutInflater.from(this).inflate(R.layout.titulo_cursivo_grupo, null);
        grupoRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-db.example/grupos/" + CODIGO);
        grupoListener = grupoRef.addValueEventListener(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                Grupo g = dataSnapshot.getValue(Grupo.class);
                // If the group node is missing, g is null and the call below throws, so control
                // goes to the catch, which closes the screen.
                try {
                // Only a snapshot whose own code matches the requested one rebuilds the screen.
                if (g.getCodigo().equals(CODIGO))
                    {

                        // Shared static copy, later read by enviaM's notifications for the group
                        // name, image and code.
                        Referencias.grupo = g;
                        barra(g, titulo);
                        final ImageView im = (ImageView) findViewById(R.id.bgGrupo);
                        final ImageView iv = (ImageView) titulo.findViewById(R.id.iv);
                        final RelativeLayout envia = (RelativeLayout) findViewById(R.id.envia);
                        TextView bio = (TextView) titulo.findViewById(R.id.bio);
                        ImageView badge = (ImageView) titulo.findViewById(R.id.badge);
                        final LinearLayout edita = (LinearLayout) titulo.findViewById(R.id.edita);
                        badge.setVisibility(View.GONE);

                        editText = (EmojiconEditText) findViewById(R.id.mensagem);
                        CardView card = (CardView) findViewById(R.id.card1);
                        ImageView imgE = (ImageView) findViewById(R.id.imgEmoji);

                        // Masking drops the alpha byte so the emoji library gets an RGB string,
                        // e.g. 0xFF3F51B5 becomes "#3f51b5".
                        String corSecond = "#" + Integer.toHexString(ContextCompat.getColor(GrupoActivity.this, R.color.colorSecondary) & 0x00ffffff);
                        String corPrimary = "#" + Integer.toHexString(ContextCompat.getColor(GrupoActivity.this, R.color.colorPrimary) & 0x00ffffff);
                        // Built again on every group update, like the click listeners and image
                        // loads below.
                        EmojIconActions emojIcon = new EmojIconActions(GrupoActivity.this, card, editText, imgE, corSecond, corPrimary, corPrimary);
                        emojIcon.ShowEmojIcon();

                        // Long descriptions are cut: a 60-character text shows its first 50
                        // characters plus "...", 53 in total, while 55 or fewer are shown whole.
                        if (g.getDescricao().length() > 55)
                            bio.setText(String.format("%s...", g.getDescricao().substring(0, 50)));
                        else
                            bio.setText(g.getDescricao());

                        // Routes the loaded background bitmap, the placeholder and the error
                        // drawable into the bgGrupo view.
                        final Target target = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                im.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                im.setImageDrawable(errorDrawable);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                im.setImageDrawable(placeHolderDrawable);
                            }
                        };

                        // Tapping send plays the bounce animation and sends at once; the send does
                        // not wait for the animation.
                        envia.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                anim(v);
                                enviaM();
                            }
                        });

                        edita.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Re-publishes the group captured from this snapshot before
                                // opening the info screen.
                                Referencias.grupo = g;

                                Intent i = new Intent(GrupoActivity.this, GrupoInfoActivity.class);
                                startActivity(i);

                            }
                        });

                        // Picasso holds a Target only weakly, so the view tag keeps this one alive
                        // until the load finishes.
                        im.setTag(target);

                        // The background goes through the Target at 600x600, while the group
                        // avatar loads straight into the title's image view at 200x200.
                        Picasso.with(GrupoActivity.this).load("https://firebasestorage.googleapis.com/v0/b/app-bucket.example/o/seamless2.png?alt=media&token=YOUR_STORAGE_TOKEN").resize(600, 600).into(target);
                        Picasso.with(GrupoActivity.this).load(g.getImagem()).resize(200, 200).into(iv);

                    }
            }

                catch (Exception e) {

                    // Any exception in the update, including a missing group, ends the activity.
                    finish();
                }

            }

            // Cancellation is ignored, leaving the screen as it was.
            @Override
            public void onCancelled(DatabaseError databaseError)
            {

            }
        });
        // Started right away and independent of the group data, since it needs only CODIGO.
        carregarChat();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Firebase listeners stay attached until removed, so both are detached here to stop
        // callbacks into a destroyed activity.
        if (grupoRef != null && grupoListener != null)
            grupoRef.removeEventListener(grupoListener);
        if (chatQuery != null && chatListener != null)
            chatQuery.removeEventListener(chatListener);
    }

    /**
     * Plays the image_click animation with the app's InterpoladorAnimacao on the given view.
     */
    public void anim(View v) {
        Animation bouncer = AnimationUtils.loadAnimation(this, R.anim.image_click);
        InterpoladorAnimacao interpolator = new InterpoladorAnimacao(0.2, 20);
        bouncer.setInterpolator(interpolator);
        v.startAnimation(bouncer);
    }


    /**
     * Puts the inflated title view into the action bar in place of the default title text.
     */
    private void barra(Grupo grupo, View titulo) {

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Names longer than 50 characters are cut: a 60-character name shows its first 45
        // characters plus "...".
        if (grupo.getNome().length() > 50)
            ((TextView) titulo.findViewById(R.id.nome)).setText(String.format("%s...", grupo.getNome().substring(0, 45)));
        else
            ((TextView) titulo.findViewById(R.id.nome)).setText(grupo.getNome());
        getSupportActionBar().setCustomView(titulo);
        getSupportActionBar();
    }

    private void carregarChat() {
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerChat);
        final LinearLayout progresso = (LinearLayout) findViewById(R.id.prog);
        // One vertical span makes this a plain single-column list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        // list and chaves are parallel: index x in chaves holds the database key of the message at
        // index x in list.
        final ArrayList<Conversa> list = new ArrayList<>();
        final ArrayList<String> chaves = new ArrayList<>();

        Query query;

        final DatabaseReference fire = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-db.example/chat/" + CODIGO);
        final AdaptadorConversa listAdapter = new AdaptadorConversa(list, this);
        recyclerView.setHasFixedSize(true);

        final ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(listAdapter);
        animationAdapter.setInterpolator(new OvershootInterpolator());
        animationAdapter.setDuration(800);
        // Each row animates only the first time it appears, with an 800 ms overshoot scale-in.
        animationAdapter.setFirstOnly(true);

        recyclerView.setAdapter(animationAdapter);

        // Orders by the "codigo" child, which enviaM fills with the send time, and keeps only the
        // last 50 in that order.
        query = fire.orderByChild("codigo").limitToLast(50);
        chatQuery = query;
        chatListener = query.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                Conversa c = dataSnapshot.getValue(Conversa.class);

                boolean repetiu = false;
                int count = 0;

                // skip messages that are already listed (the last entry is not compared)
                while (true) {
                    try {
                        // Scans indices 0 up to size-2, e.g. with 3 messages it compares 0 and 1,
                        // and with 0 or 1 messages it stops at once, so the first two are always
                        // added.
                        if (count >= list.size() - 1)
                            break;

                        if (c.equals(list.get(count))) {
                            repetiu = true;
                            break;
                        }
                    } catch (Exception e) {
                        // An exception while comparing ends the scan and the message counts as
                        // new.
                        break;
                    }

                    count++;

                }

                // A new message goes onto both lists together so their indices stay aligned, and
                // the view scrolls to it.
                if (!repetiu) {
                    list.add(c);
                    chaves.add(dataSnapshot.getKey());
                    listAdapter.notifyItemInserted(list.size() - 1);
                    // The loading view is hidden once the first message arrives, so it stays
                    // visible for a chat with no messages.
                    progresso.setVisibility(View.GONE);
                    recyclerView.scrollToPosition(list.size() - 1);

                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                // The changed message's position is found by its key in chaves, not by comparing
                // values.
                Conversa c = dataSnapshot.getValue(Conversa.class);
                int index = -1;

                for (int x = 0; x < list.size(); x++) {

                    // Matching is by the child key, which push() makes unique per message.
                    if (chaves.get(x).equals(dataSnapshot.getKey())) {
                        index = x;
                        break;
                    }

                }

                // A key that is not listed, such as one skipped as a duplicate, is ignored.
                if (index > -1)
                    listAdapter.update(index, c);

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

                // Removal is handed to the adapter by message value, and chaves is not touched
                // here.
                Conversa c = dataSnapshot.getValue(Conversa.class);

                listAdapter.remove(c);

            }

            // Moves and cancellation are ignored.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Sends the text in the input as a group message, then notifies the other members.
     */
    public void enviaM() {

        DatabaseReference chatref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-db.example/chat/" + CODIGO);

        Map<String, String> t = new HashMap<>();

        // Seconds since the epoch, stored as a string in "codigo" and used for the chat's
        // ordering.
        Long codigo = System.currentTimeMillis() / 1000;

        // The "nome" field holds the sender's uid, not a display name.
        t.put("nome", FirebaseAuth.getInstance().getCurrentUser().getUid());
        t.put("codigo", codigo.toString());
        t.put("mensagem", editText.getText().toString());
        t.put("tipo", "grupo");
        // Captured before the input is cleared below, so the notifications still carry the sent
        // text.
        final String msg = editText.getText().toString();

        // Empty text is not pushed; a prompt is shown instead and nothing is notified.
        if (!editText.getText().toString().equals("")) {

            // push() gives each message its own key, which onChildChanged matches against.
            chatref.push().setValue(t);
            editText.setText("");

        }
        else {
            Snackbar.make(editText, "Digite uma mensagem", Snackbar.LENGTH_LONG).show();
            return;
        }

        // Read once: each member entry of the group is examined a single time per send.
        FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-db.example/gruposUsers/" + CODIGO).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                    final UsuarioGrupo u = ds.getValue(UsuarioGrupo.class);

                    // The sender is not notified of their own message.
                    if (!u.getUid().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {

                        // The sender's own user record is fetched again for each member to be
                        // notified.
                        FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-db.example/users/" + FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                Usuario f = dataSnapshot.getValue(Usuario.class);

                                // Only the first word of the first name is used, e.g. "Ana Maria"
                                // sending "oi" yields "Ana: oi".
                                if (f.getFirstName().contains(" ")) {

                                    String[] partesNome = f.getFirstName().split(" ");
                                    EnviarNotificacao.enviar(EnviarNotificacao.criarNotificacao(Referencias.grupo.getNome(), String.format("%s: %s", partesNome[0], msg) , Referencias.grupo.getImagem(), "grupo", u.getUid(), Referencias.grupo.getCodigo()));

                                } else {

                                    EnviarNotificacao.enviar(EnviarNotificacao.criarNotificacao(Referencias.grupo.getNome(), String.format("%s: %s", f.getFirstName(), msg) , Referencias.grupo.getImagem(), "grupo", u.getUid(), Referencias.grupo.getCodigo()));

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

}
