/*
 * Shows one post read from postagens/<codigo>, with its photo, author, event name and the comment
 * thread under chat/<codigo>, and lets the signed-in user add comments. onCreate wires the views
 * and the emoji keyboard, then attaches a live post listener. Each time that listener fires, it
 * attaches live listeners on the author's user node and on the post's event node, detaching the
 * previous pair first. carregarChat attaches a separate child listener that appends comments to a
 * list shared with the adapter. enviaM writes new comments and notifies the post owner, and every
 * listener is kept in a field so onDestroy can detach it.
 */
package dws.spotparty.interfaces;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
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
import com.tylersuehr.socialtextview.SocialTextView;

import dws.spotparty.R;
import dws.spotparty.adaptadores.AdaptadorComentarios;
import dws.spotparty.assistentes.EnviarNotificacao;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.objetos.Conversa;
import dws.spotparty.objetos.Evento;
import dws.spotparty.objetos.Postagem;
import dws.spotparty.objetos.Usuario;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class PostagemActivity extends AppCompatActivity{

    /**
     * Comment input shared by the emoji popup set up in onCreate and by enviaM, which reads it and
     * clears it after sending.
     */
    private EmojiconEditText editText;

    /**
     * Each reference and listener pair is filled when its listener is attached and is read by
     * onDestroy to detach it. The user and event pairs are also replaced every time the post
     * changes.
     */
    private DatabaseReference postagemRef;
    private ValueEventListener postagemListener;
    private DatabaseReference userRef;
    private ValueEventListener userListener;
    private DatabaseReference eventoRef;
    private ValueEventListener eventoListener;
    private Query chatQuery;
    private ChildEventListener chatListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postagens);

        ImageView img = findViewById(R.id.img_Post);
        ImageView userImg = findViewById(R.id.img_UserPostImg);
        TextView user = findViewById(R.id.txt_User);
        final TextView local = findViewById(R.id.txt_Local);
        final SocialTextView desc = findViewById(R.id.txt_Desc);
        final RelativeLayout envia = findViewById(R.id.envia);
        RelativeLayout chat = findViewById(R.id.chat);
        editText = findViewById(R.id.mensagem);
        CardView card = findViewById(R.id.card1);
        ImageView emoji = findViewById(R.id.imgEmoji);

        // Masking with 0x00FFFFFF drops the alpha byte so the hex string carries only the RGB
        // part. For example, an opaque 0xFF3A6B9C becomes 0x3A6B9C and then "#3a6b9c", because
        // Integer.toHexString writes lower case.
        int cor_edit_text = ContextCompat.getColor(this, R.color.colorSecondary) & 0x00FFFFFF;
        String cor1 = "#" + Integer.toHexString(cor_edit_text);
        int cor_fundo_emoji = ContextCompat.getColor(this, R.color.colorPrimary) & 0x00FFFFFF;
        String cor2 = "#" + Integer.toHexString(cor_fundo_emoji);
        // cor2 and cor3 are built from the same colour resource, so the emoji background and the
        // emoji bar get the same RGB value.
        int cor_barra_emoji = ContextCompat.getColor(this, R.color.colorPrimary) & 0x00FFFFFF;
        String cor3 = "#" + Integer.toHexString(cor_barra_emoji);

        // EmojIconActions is given the root card, the comment field and the emoji button, together
        // with the three colour strings built above.
        final EmojIconActions emojIcon = new EmojIconActions(this, card, editText, emoji, cor1, cor2, cor3);
        emojIcon.ShowEmojIcon();

        configuraBarra();

        // The post id from the intent extra "codigo" keys the post node here and the chat node
        // used by carregarChat and enviaM. A missing extra gives null, which string concatenation
        // turns into the path segment null.
        final String pid = getIntent().getStringExtra("codigo");

        DatabaseReference postagem_ref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/postagens/" + pid);
        // Runs once on attach and again on every change to the post. Each run re-registers the
        // click handlers and attaches new user and event listeners in place of the previous ones.
        postagemRef = postagem_ref;
        postagemListener = postagem_ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A node that does not exist deserialises to null, and the callback then returns
                // without touching any view.
                final Postagem postagem = dataSnapshot.getValue(Postagem.class);
                if (postagem == null) {
                    return;
                }

                DatabaseReference user_ref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/users/" + postagem.getUid());

                // The chat area is hidden only when the post's comentario field is exactly the
                // text "false"; any other value leaves its visibility as it is.
                if(postagem.getComentario().equals("false")){
                    chat.setVisibility(View.GONE);
                }

                // Each run replaces this handler, so a send always uses the postagem from the
                // latest post update.
                envia.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enviaM(pid, postagem);
                    }
                });

                desc.setLinkText(postagem.getDescricao());
                desc.setOnLinkClickListener(new SocialTextView.OnLinkClickListener() {
                    @Override
                    public void onLinkClicked(int i, String s) {
                        // Spaces are dropped before testing the "@" prefix, and both "@" and
                        // spaces are dropped before comparing with nicknames, so the link "@ abc"
                        // matches the nickname "abc".
                        if (s.replace(" ", "").startsWith("@")) {
                            DatabaseReference ref_perfil = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/users/");
                            // Reads the whole users node once and scans every child; orderByChild
                            // only sets the order of the scan. Each user whose nickname matches is
                            // stored in Referencias.convidado, and PerfilActivityNV is started for
                            // it.
                            ref_perfil.orderByChild("nickname").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                        Usuario user = snapshot.getValue(Usuario.class);
                                        // requireNonNull throws if a child under users cannot be
                                        // read as a Usuario.
                                        if (Objects.requireNonNull(user).getNickname().equals(s.replace("@", "").replace(" ", ""))) {
                                            Referencias.convidado = user;
                                            Intent convidado = new Intent(PostagemActivity.this, PerfilActivityNV.class);
                                            startActivity(convidado);
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });

                        } else if (s.startsWith("#")) {

                        }
                    }
                });

                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(postagem.getConteudo()), "image/*");
                        startActivity(intent);
                    }
                });
                // Picasso loads the same URL, scaled to 400 by 400 pixels, into the post image.
                Picasso.with(PostagemActivity.this).load(postagem.getConteudo()).resize(400, 400).into(img);

                // Without this removal, each post change would leave one more listener writing
                // into the same author views. userListener is null only before the first run.
                if (userListener != null) {
                    userRef.removeEventListener(userListener);
                }
                userRef = user_ref;
                userListener = user_ref.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Shows the author as "@" plus the nickname and loads the avatar at 200 by
                        // 200. Tapping the avatar stores this usuario in Referencias.convidado
                        // before opening PerfilActivityNV.
                        final Usuario usuario = dataSnapshot.getValue(Usuario.class);
                        user.setText(String.format("@%s", usuario.getNickname()));
                        Picasso.with(PostagemActivity.this).load(usuario.getAvatarId()).resize(200, 200).into(userImg);
                        userImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Referencias.convidado = usuario;
                                Intent convidado = new Intent(PostagemActivity.this, PerfilActivityNV.class);
                                startActivity(convidado);
                            }
                        });
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

                DatabaseReference evento_ref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/eventos/" + postagem.getEid());
                // Same swap as for the user listener, applied to the event named by the post's
                // eid.
                if (eventoListener != null) {
                    eventoRef.removeEventListener(eventoListener);
                }
                eventoRef = evento_ref;
                eventoListener = evento_ref.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        Evento evento = dataSnapshot.getValue(Evento.class);
                        // A missing event shows an empty location instead of a name.
                        local.setText(evento == null ? "" : evento.getNome());
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // The chat listener is attached once here, apart from the post listener, so comments can
        // arrive before the post itself does.
        carregarChat(pid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each check skips a listener that was never attached. userListener and eventoListener
        // stay null if the post never loaded.
        if (postagemListener != null) {
            postagemRef.removeEventListener(postagemListener);
        }
        if (userListener != null) {
            userRef.removeEventListener(userListener);
        }
        if (eventoListener != null) {
            eventoRef.removeEventListener(eventoListener);
        }
        if (chatListener != null) {
            chatQuery.removeEventListener(chatListener);
        }
    }

    /**
     * Replaces the action bar title with the titulo_cursivo layout, whose text is the app name
     * followed by " FOTOS". requireNonNull throws if the activity has no action bar.
     */
    private void configuraBarra(){

        Objects.requireNonNull(getSupportActionBar()).setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.titulo_cursivo, null);
        TextView mTitleTextView = mCustomView.findViewById(R.id.title);
        mTitleTextView.setText(String.format("%s FOTOS", getResources().getText(R.string.app_name)));

        getSupportActionBar().setCustomView(mCustomView);
        getSupportActionBar().setElevation(4f);
    }

    /**
     * Feeds chat/<pid> into a single-column list. conversas and chaves are parallel lists: index i
     * of chaves holds the database key of the message at index i of conversas. Both lists grow
     * together, and only in onChildAdded; onChildChanged relies on this to find rows by key.
     */
    private void carregarChat(final String pid) {
        final RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // conversas is the list object handed to AdaptadorComentarios, so rows appear by adding to
        // it and then notifying the adapter.
        final ArrayList<Conversa> conversas = new ArrayList<>();
        final ArrayList<String> chaves = new ArrayList<>();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/chat/" + pid);
        final AdaptadorComentarios adaptadorComentarios = new AdaptadorComentarios(conversas, this);
        recyclerView.setHasFixedSize(true);
        // The comment adapter is wrapped in ScaleInAnimationAdapter. setFirstOnly(false)
        // animates every bind, not only the first appearance of a row.
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(adaptadorComentarios);
        scaleAdapter.setInterpolator(new OvershootInterpolator());
        scaleAdapter.setDuration(800);
        scaleAdapter.setFirstOnly(false);
        recyclerView.setAdapter(scaleAdapter);
        // Carrega as últimas 20 mensagens do chat
        Query chat_ref = ref.orderByChild("codigo").limitToLast(20);
        chatQuery = chat_ref;
        chatListener = chat_ref.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                // A message already present by Conversa.equals is skipped. If the scan throws, it
                // stops, and repetido keeps the value it had reached.
                Conversa mensagem = dataSnapshot.getValue(Conversa.class);
                boolean repetido = false;

                try {
                    for (int i = 0; i < conversas.size(); i++) {
                        if (mensagem.equals(conversas.get(i))) {
                            repetido = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Interrompe a verificação de repetidos
                }
                if (!repetido) {
                    conversas.add(mensagem);
                    chaves.add(dataSnapshot.getKey());
                    // Notifies the inner adapter at the new last index and scrolls there. For
                    // example, with three rows the fourth message is inserted at index 3 and
                    // scrolled into view.
                    adaptadorComentarios.notifyItemInserted(conversas.size() - 1);
                    recyclerView.scrollToPosition(conversas.size() - 1);
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {

                int i;
                Conversa conversaEditada = dataSnapshot.getValue(Conversa.class);
                // Finds the row with the same key. Running off the end (i == size) is
                // turned into -1, and then nothing is updated.
                for (i = 0; i < conversas.size(); i++) {
                    if (chaves.get(i).equals(dataSnapshot.getKey()))
                        break;
                }
                if (i == conversas.size())
                    i = -1;
                if (i > -1)
                    adaptadorComentarios.update(i, conversaEditada);

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Builds a comment for chat/<pid> and, only when the text is non-empty, pushes it and notifies
     * the post owner.
     */
    public void enviaM(String pid, final Postagem postagem){
        // The map is built before the emptiness check. nome is the signed-in user's uid and codigo
        // is the post's own pid; requireNonNull throws NullPointerException when nobody is signed
        // in.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/chat/" + pid);

        Map<String, String> mensagem = new HashMap<>();

        mensagem.put("nome", Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid());
        mensagem.put("codigo", postagem.getPid());
        mensagem.put("mensagem", editText.getText().toString());
        mensagem.put("tipo", "comentario");

        // Empty text is never pushed nor notified; a snackbar asks for a message instead.
        if(!editText.getText().toString().equals(""))
        {
            // push() creates a new unique child key under chat/<pid>, so each send adds one
            // message, which the chat listener then receives through onChildAdded.
            ref.push().setValue(mensagem);
            // The field is cleared as soon as the write is started, without waiting for the write
            // to complete.
            editText.setText("");
        } else {
            Snackbar.make(editText, "Digite uma mensagem", Snackbar.LENGTH_SHORT).show();
            return;
        }

        DatabaseReference ref_user = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/users/" + Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid());
        // Fetches the sender's profile once, to name them in the notification.
        ref_user.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Usuario usuario = dataSnapshot.getValue(Usuario.class);
                // A comment on one's own post sends no notification.
                if(!postagem.getUid().equals(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid())){
                    String[] nome = usuario.getFirstName().split(" ");
                    // Only the first word of the first name is used, cut to 10 characters.
                    // "Abcdefghijkl Mno" gives "Abcdefghij comentou sua foto.", while "Ab Cd"
                    // gives "Ab comentou sua foto.".
                    String notifica = nome[0].length() > 10? nome[0].substring(0, 10) + " comentou sua foto." : nome[0] + " comentou sua foto.";
                    // The notification carries the post image URL, the type "comentario", the
                    // owner's uid as target and the post id.
                    EnviarNotificacao.enviar(EnviarNotificacao.criarNotificacao("Comentário", notifica, postagem.getConteudo(), "comentario", postagem.getUid(), pid));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
