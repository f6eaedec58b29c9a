/*
 * Shows a deck of swipeable user cards and a horizontal row of public groups for the signed-in
 * user, both fed by Firebase Realtime Database listeners. onCreateView binds the views and click
 * handlers, then starts carregaItens for the deck and its swipe callbacks, carregaGruposPublicos
 * for the group row, and verificaFoto for the profile photo prompt. A right swipe stores a
 * combinacao under the current user; if the liked user already holds one pointing back, both users
 * get a match notification. The listener fields are shared state: carregaSwipe replaces them on
 * each load, and removerOuvintesSwipe and onDestroyView detach them. verificaChat opens an
 * existing two-person chat, or creates one through criarGrupo, criarUsuarioGrupo and
 * criarRefMensgagem.
 */
package dws.spotparty.fragmentos;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daprlabs.aaron.swipedeck.SwipeDeck;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import dws.spotparty.R;
import dws.spotparty.adaptadores.AdaptadorGruposPublicos;
import dws.spotparty.adaptadores.AdaptadorSwipe;
import dws.spotparty.assistentes.EnviarNotificacao;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.dialogos.DialogoFotoPerfil;
import dws.spotparty.interfaces.FalhasActivity;
import dws.spotparty.interfaces.ListaGruposActivity;
import dws.spotparty.interfaces.MensagemActivity;
import dws.spotparty.objetos.Combinacao;
import dws.spotparty.objetos.Grupo;
import dws.spotparty.objetos.Mensagem;
import dws.spotparty.objetos.Notificacao;
import dws.spotparty.objetos.Usuario;
import dws.spotparty.objetos.UsuarioGrupo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class FragmentoPessoas extends Fragment {

    /**
     * Card deck whose callback reports positions into the items list built by carregaItens, since
     * that list backs the deck's adapter.
     */
    private SwipeDeck cardStack;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Replaced on every carregaItens call; the carregaSwipe listeners read this field, so after a
     * refresh they notify the new adapter.
     */
    private AdaptadorSwipe adaptador;
    private RecyclerView recyclerGrupos;
    private LinearLayout mensagem;
    /**
     * Like and pass buttons, shown again each time a card is added and hidden when the last card
     * is swiped away.
     */
    private RelativeLayout passar,curtir;
    /**
     * Empty-deck panel, made visible by the pass button on the last card and hidden when
     * carregaSwipe adds a card.
     */
    private LinearLayout relativeFalha;
    /**
     * Kept together with ouvinteFoto so that onDestroyView can detach the persistent photo
     * listener.
     */
    private DatabaseReference refFoto;
    private ValueEventListener ouvinteFoto;
    /**
     * Node and listener pair for the current user's record; carregaSwipe sets it and
     * removerOuvintesSwipe clears it.
     */
    private DatabaseReference refUsuarioSwipe;
    private ValueEventListener ouvinteUsuarioSwipe;
    /**
     * Query over the user list; it is replaced on each status change, and ouvinteUsuarios must
     * always be removed from the query it was added to.
     */
    private Query consultaUsuarios;
    private ChildEventListener ouvinteUsuarios;
    /**
     * Membership query from carregaGruposPublicos, detached in onDestroyView.
     */
    private Query consultaGrupos;
    private ChildEventListener ouvinteGrupos;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragmento_usuarios_swipe, container, false);
        cardStack = view.findViewById(R.id.swipe_deck);
        RelativeLayout swipe_direita = view.findViewById(R.id.swipe_direita);
        RelativeLayout swipe_esquerda = view.findViewById(R.id.swipe_esquerda);
        RelativeLayout mudaFiltro = view.findViewById(R.id.mudaFiltro);
        recyclerGrupos = view.findViewById(R.id.recycler);
        mSwipeRefreshLayout =  view.findViewById(R.id.swipeRefreshLayout);
        RelativeLayout grupos = view.findViewById(R.id.grupos);
        RelativeLayout compartilhar = view.findViewById(R.id.compartilhar);
        mensagem= view.findViewById(R.id.mensagem);
        LinearLayout falhas= view.findViewById(R.id.falhas);
        curtir= view.findViewById(R.id.curtir);
        passar= view.findViewById(R.id.passar);
        relativeFalha= view.findViewById(R.id.relativeFalha);
        falhas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bug(view);
            }
        });
        compartilhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                compartilhar(view);
            }
        });
        grupos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anim(view);
                Intent intent = new Intent(getContext(), ListaGruposActivity.class);
                startActivity(intent);
            }
        });
        mudaFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anim(view);
            }
        });
        // A signed-in user is required: with none, requireNonNull throws here before any view is
        // returned. An empty uid skips carregaItens, so no deck adapter, refresh handler or swipe
        // callback is set.
        if (!Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid().equals("")) {
            carregaItens();
        }
        swipe_esquerda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The side buttons swipe the top card programmatically, which fires the same deck
                // callback as a drag, so a right tap also records a like.
                anim(v);
                cardStack.swipeTopCardLeft(150);
            }
        });
        swipe_direita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anim(v);
                cardStack.swipeTopCardRight(150);
            }
        });
        passar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getChildCount counts the card views now in the deck. With 3 cards, opcoes is 2
                // and only a swipe happens; with 1 card, opcoes is 0, so the last card is swiped
                // and the buttons give way to the empty panel.
                int opcoes =  cardStack.getChildCount() - 1;
                if (opcoes>0){
                    cardStack.swipeTopCardLeft(150);
                }else{
                    cardStack.swipeTopCardLeft(150);
                    passar.setVisibility(View.INVISIBLE);
                    curtir.setVisibility(View.INVISIBLE);
                    relativeFalha.setVisibility(View.VISIBLE);
                }
            }
        });
        curtir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same count rule as passar, but a like on the last card hides the buttons without
                // showing the empty panel.
                int opcoes =  cardStack.getChildCount() - 1;
                if (opcoes>0){
                    cardStack.swipeTopCardRight(150);
                }else{
                    cardStack.swipeTopCardRight(150);
                    curtir.setVisibility(View.INVISIBLE);
                    passar.setVisibility(View.INVISIBLE);
                }
            }
        });
        mensagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be dismissed by back or outside taps. Any exception while
                // showing it, such as a detached fragment making requireNonNull throw, is
                // swallowed and the tap does nothing.
                try {
                    DialogoFotoPerfil dialogFragment = DialogoFotoPerfil.newInstance();
                    dialogFragment.setCancelable(false);
                    dialogFragment.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), "foto");
                }catch (Exception ignored){}
            }
        });
        // Both calls attach listeners that stay live until onDestroyView removes them.
        carregaGruposPublicos();
        verificaFoto();
        return view;
    }

    /**
     * Animates the tapped view and opens the error report screen through the fragment's context,
     * which must be attached or requireNonNull throws.
     */
    public void bug(View view){
        anim(view);
        Intent intent = new Intent(getContext(), FalhasActivity.class);
        Objects.requireNonNull(getContext()).startActivity(intent);
    }

    /**
     * Attaches a persistent listener on the current user's node, so each change to the record
     * re-checks the avatar and updates the prompt.
     */
    private void verificaFoto() {
        refFoto = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/users/" + Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid());
        ouvinteFoto = refFoto.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Usuario user = dataSnapshot.getValue(Usuario.class);
                // A missing record, or a sign-out since the listener was added, leaves the prompt
                // as it was.
                if (user == null || FirebaseAuth.getInstance().getCurrentUser() == null) return;
                // The prompt to set a photo shows when avatarId equals any of these four fixed
                // values; any other value hides it.
                if ((user.getAvatarId().equals("https://app-storage.example/o/perfil%2Fdefault.jpg?alt=media&token=YOUR_TOKEN"))||
                        (user.getAvatarId().equals(""))||
                        (user.getAvatarId().equals("666"))||
                        (user.getAvatarId().equals("../perfil/projectavatar.svg"))){
                    mensagem.setVisibility(View.VISIBLE);
                }else{
                    mensagem.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Sends a fixed plain-text invitation through the system share chooser after the click
     * animation.
     */
    public void compartilhar(View view){
        anim(view);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, "Estou usando o SpotParty, baixe agora mesmo e encontre os melhores eventos! \n https://play.google.com/store/apps/details?id=dws.spotparty");
        startActivity(Intent.createChooser(i,"Share with"));
    }
    /**
     * Plays the image_click animation on the tapped view, with its timing shaped by
     * InterpoladorAnimacao given amplitude 0.2 and frequency 20.
     */
    public void anim(View v){
        Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.image_click);
        double amplitude = 0.2;
        double frequency = 20;
        myAnim.setInterpolator(new InterpoladorAnimacao(amplitude, frequency));
        v.startAnimation(myAnim);
    }

    /**
     * Fills a one-row horizontal list with public groups the current user belongs to. The list and
     * adapter are local, so each call starts a fresh row.
     */
    private void carregaGruposPublicos(){
        final ArrayList<Grupo> grupos = new ArrayList<>();
        final AdaptadorGruposPublicos adapter = new AdaptadorGruposPublicos(grupos,getContext());
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerGrupos.setLayoutManager(layoutManager);
        recyclerGrupos.setHasFixedSize(true);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(adapter);
        scaleAdapter.setInterpolator(new OvershootInterpolator());
        scaleAdapter.setDuration(800);
        // With setFirstOnly(false), items scale in with the overshoot each time they are bound,
        // not only the first time, over 800 ms.
        scaleAdapter.setFirstOnly(false);
        recyclerGrupos.setAdapter(scaleAdapter);
        DatabaseReference refUsuario = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/gruposUsers/");
        // Reads every gruposUsers entry, ordered by its codigo child. Each entry is a group node
        // whose children are memberships.
        consultaGrupos = refUsuario.orderByChild("codigo");
        ouvinteGrupos = consultaGrupos.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                // Each child is one membership in this group; only the current user's memberships
                // are followed, and gid "mensagem" is left out.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    final UsuarioGrupo userGroup = snapshot.getValue(UsuarioGrupo.class);
                    if (userGroup.getUid().equals(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid()) && !userGroup.getGid().equals("mensagem")) {
                        // One read of the group record for each matching membership, so a group is
                        // added at most once per membership seen.
                        final DatabaseReference refGrupos = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/grupos/" + userGroup.getGid());
                        refGrupos.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // The listener is removed after the first snapshot, whatever the
                                // tipo.
                                refGrupos.removeEventListener(this);
                                try{
                                    Grupo grupo = dataSnapshot.getValue(Grupo.class);
                                    // Only tipo "publico" joins the row. A missing group or tipo
                                    // throws inside the try, and that group is skipped.
                                    if (grupo.getTipo().equals("publico")) {
                                        grupos.add(grupo);
                                        adapter.notifyDataSetChanged();
                                        adapter.notifyItemInserted(grupos.size()-1);
                                    }
                                }catch (Exception ignored){
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });
                    }
                }
            }

            // Only additions are handled; changed, removed or moved memberships leave the row as
            // it is.
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {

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
     * Each call builds a new list and adapter. The refresh handler calls this again, which also
     * replaces the database listeners.
     */
    private void carregaItens() {
        final ArrayList<Usuario> items = new ArrayList<>();
        adaptador = new AdaptadorSwipe(items,getContext());
        // The adapter is set on the deck only when the deck view exists.
        if(cardStack != null){
            cardStack.setAdapter(adaptador);
        }
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull to refresh drops the current cards, then carregaItens builds a
                        // new list and adapter and registers this handler and the deck callback
                        // again. The spinner stops at once, before any user data has arrived.
                        items.clear();
                        adaptador.notifyDataSetChanged();
                        carregaItens();
                        onItemsLoadComplete();
                    }
                }
        );
        items.clear();
        // Fills items asynchronously through database listeners; the deck starts empty.
        carregaSwipe(items);
        cardStack.setCallback(new SwipeDeck.SwipeDeckCallback() {
            @Override
            public void cardSwipedLeft(long position) {

            }

            @Override
            public void cardSwipedRight(long position) {
                // position comes from the deck, and items is the adapter's backing list, so both
                // share the same order.
                final Usuario u = items.get((int) position);
                DatabaseReference refUsuario = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/users/" + Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid());
                Combinacao combinacao = new Combinacao();
                combinacao.setStatus("0");
                combinacao.setUid(u.getUid());
                // The like is keyed by the liked user's uid under combinacoes, so liking the same
                // user again overwrites one entry. The match check runs when the write finishes,
                // whether it succeeded or not.
                refUsuario.child("combinacoes").child(u.getUid()).setValue(combinacao.toMap()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // After the like is stored, the other user's combinacoes are read to see
                        // whether they already liked the current user. A match needs an entry
                        // there whose uid is the current uid. Both reads are made once, so each
                        // match is notified once.
                        FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/users/" + u.getUid()+"/combinacoes").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                    Combinacao combinacao = snapshot.getValue(Combinacao.class);
                                    if (Objects.requireNonNull(combinacao).getUid().equals(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid())) {
                                        FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/users/" + Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                // The current user's name, avatar and createdAt are
                                                // read fresh here, while the liked user's come from
                                                // the card object u.
                                                Usuario usuarioAtual = dataSnapshot.getValue(Usuario.class);
                                                // Notify the other user about the match with the current user
                                                EnviarNotificacao.enviar(EnviarNotificacao.criarNotificacao("Você tem uma nova combinação!", "Você e " + usuarioAtual.getFirstName() + " querem sair juntos!", usuarioAtual.getAvatarId(), "combinacao", u.getUid(), usuarioAtual.getCreatedAt().substring(4)));
                                                // Notify the current user about the match with the other user
                                                Notificacao notify2 = EnviarNotificacao.criarNotificacao("Você tem uma nova combinação!", "Você e " + u.getFirstName() + " querem sair juntos!", u.getAvatarId(), "combinacao", Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid(), u.getCreatedAt().substring(4));
                                                // The sender of the second notification is the liked
                                                // user, so it points back at the other party of the
                                                // match.
                                                notify2.setSender(u.getUid());
                                                EnviarNotificacao.enviar(notify2);
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });
                                        // Stopping at the first entry that points back sends each
                                        // pair of notifications once per like.
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });
                    }
                });
            }

        });
        // Registers the views SwipeDeck uses as the left and right swipe images on each card.
        cardStack.setLeftImage(R.id.left_image);
        cardStack.setRightImage(R.id.right_image);

    }

    /**
     * Reads refMensagens once, since the listener removes itself after the first snapshot. An
     * entry whose uid is userMid opens that chat with its mid as codigo. With none, a chat group
     * is created under the current epoch seconds, for example 1234567 ms gives 1234, and that same
     * key is written to both users' mensagens and opened.
     */
    private void verificaChat(final String userMid,final DatabaseReference refMensagens) {
        refMensagens.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                boolean existencia = false;
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Mensagem mensagem = snapshot.getValue(Mensagem.class);
                    if (Objects.requireNonNull(mensagem).getUid().equals(userMid)) {
                        existencia = true;
                        Intent intent = new Intent(getContext(), MensagemActivity.class);
                        intent.putExtra("codigo", String.valueOf(mensagem.getMid()));
                        Objects.requireNonNull(getContext()).startActivity(intent);
                        break;
                    }
                }
                if (!existencia) {
                    long tsLong = System.currentTimeMillis() / 1000;
                    criarGrupo(tsLong, Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid(), userMid);
                    // The entries are written in both directions, so each user's mensagens names
                    // the other, which carregaSwipe later uses to leave that user out of the deck.
                    criarRefMensgagem(String.valueOf(tsLong), FirebaseAuth.getInstance().getCurrentUser().getUid(), userMid);
                    criarRefMensgagem(String.valueOf(tsLong), userMid, FirebaseAuth.getInstance().getCurrentUser().getUid());
                    Intent intent = new Intent(getContext(), MensagemActivity.class);
                    intent.putExtra("codigo", String.valueOf(tsLong));
                    Objects.requireNonNull(getContext()).startActivity(intent);
                }
                refMensagens.removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Removing the previous listeners first keeps a refresh from leaving two user-node listeners
     * feeding the deck.
     */
    private void carregaSwipe(final ArrayList<Usuario> items) {
        removerOuvintesSwipe();
        DatabaseReference refe = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/users/"+ FirebaseAuth.getInstance().getCurrentUser().getUid());
        final DatabaseReference refp = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/users/");
        // One-element arrays give the anonymous listeners mutable state, since captured locals
        // must be effectively final; STATUS_ANTERIOR holds the last status seen.
        final int[] versao = {0};
        final String[] STATUS_ANTERIOR = {""};
        refUsuarioSwipe = refe;
        ouvinteUsuarioSwipe = refe.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                final Usuario u = dataSnapshot.getValue(Usuario.class);
                // A missing record, or a sign-out since the listener was added, leaves the deck
                // unchanged.
                if (u == null || FirebaseAuth.getInstance().getCurrentUser() == null) return;
                // The deck is rebuilt only when the current user's status differs from the last
                // one seen. STATUS_ANTERIOR starts as "", so a user whose status is "" never gets
                // a child listener and the deck stays empty. Each status change replaces the
                // child listener on the user list.
                if(!u.getStatus().equals(STATUS_ANTERIOR[0])){
                    STATUS_ANTERIOR[0] = u.getStatus();
                    versao[0]++;
                    items.clear();
                    adaptador.notifyDataSetChanged();
                    if (ouvinteUsuarios != null) {
                        consultaUsuarios.removeEventListener(ouvinteUsuarios);
                    }
                    // limitToLast(50) keeps the last 50 children of the user list in key order.
                    // The new listener first receives onChildAdded for each of them, then for
                    // users added later.
                    consultaUsuarios = refp.limitToLast(50);
                    ouvinteUsuarios = consultaUsuarios.addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                            // The duplicate check compares uids with cards already in the deck; a
                            // null record throws inside the try and counts as not present.
                            final Usuario o = dataSnapshot.getValue(Usuario.class);
                            boolean existe = false;
                            try{
                                for (int i = 0; i < items.size(); i++) {
                                    if (o.getUid().equals(items.get(i).getUid())) {
                                        existe = true;
                                        break;
                                    }
                                }
                            }catch (Exception ignored){}
                            // A candidate needs a non-empty nickname and the same status as the
                            // current user, must not be the current user, and must not already be
                            // a card. u is the snapshot taken when the status changed, so other
                            // later edits to the current user do not change this filter.
                            if (!existe && !o.getNickname().equals("") && u.getStatus().equals(o.getStatus()) && !u.getUid().equals(o.getUid())) {
                                FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/users/" + Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid() + "/mensagens/").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        boolean existeNoMensagens = false;
                                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                            try{
                                                if (Objects.requireNonNull(snapshot.getValue(Mensagem.class)).getUid().equals(o.getUid())) {
                                                    existeNoMensagens = true;
                                                    break;
                                                }
                                            }catch (Exception ignored){
                                                // an unreadable message is skipped
                                                continue;
                                            }
                                        }
                                        // Users who already have an entry in the current user's
                                        // mensagens are left out, since a chat with them exists.
                                        // The node is read once for each candidate.
                                        if (!existeNoMensagens) {
                                            // Each accepted user joins the deck at once, and the
                                            // like and pass controls reappear, even if the deck
                                            // was empty before.
                                            items.add(o);
                                            adaptador.notifyDataSetChanged();
                                            passar.setVisibility(View.VISIBLE);
                                            curtir.setVisibility(View.VISIBLE);
                                            relativeFalha.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                    }
                                });
                            }

                        }

                        @Override
                        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {
                            // A change only requests a redraw, and only when that user is already
                            // a card; the Usuario object in items is not replaced by o.
                            final Usuario o = dataSnapshot.getValue(Usuario.class);
                            int posicao = -1;
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i).getUid().equals(Objects.requireNonNull(o).getUid())) {
                                    posicao = i;
                                    break;
                                }
                            }
                            if (posicao > -1) {
                                adaptador.notifyDataSetChanged();
                            }
                        }

                        // Users removed from the database stay in the deck until the next reload.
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
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Stops the refresh spinner; it is called straight after carregaItens, not after data arrives.
     */
    void onItemsLoadComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Writes mid and uid2 under users/uid1/mensagens/uid2. updateChildren merges these two fields,
     * so other fields in that entry stay as they are.
     */
    private void criarRefMensgagem(String mid, String uid1, String uid2) {
        DatabaseReference refUsuario1 = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/users/" + uid1);
        Map<String, Object> map = new HashMap<>();
        map.put("mid", mid);
        map.put("uid", uid2);
        refUsuario1.child("mensagens").child(uid2).updateChildren(map);
    }

    @Override
    public void onStop() {
        // Only the base call runs; the listeners stay attached until onDestroyView.
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches each tracked persistent listener and nulls its field, so a second call finds
        // nothing to remove.
        removerOuvintesSwipe();
        if (ouvinteFoto != null) {
            refFoto.removeEventListener(ouvinteFoto);
            ouvinteFoto = null;
        }
        if (ouvinteGrupos != null) {
            consultaGrupos.removeEventListener(ouvinteGrupos);
            ouvinteGrupos = null;
        }
    }

    /**
     * The null checks make this callable before anything is attached, as on the first
     * carregaSwipe. Nulling the fields stops carregaSwipe from removing a listener twice.
     */
    private void removerOuvintesSwipe() {
        if (ouvinteUsuarioSwipe != null) {
            refUsuarioSwipe.removeEventListener(ouvinteUsuarioSwipe);
            ouvinteUsuarioSwipe = null;
        }
        if (ouvinteUsuarios != null) {
            consultaUsuarios.removeEventListener(ouvinteUsuarios);
            ouvinteUsuarios = null;
        }
    }

    /**
     * Creates a group keyed by tsLong with tipo "chat", which carregaGruposPublicos never shows
     * because it keeps only "publico". Both memberships are written once the group write
     * completes, whether it succeeded or not.
     */
    private void criarGrupo(final long tsLong, String uid, final String userMid) {
        DatabaseReference refGroup = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/grupos/");
        Grupo grupo = new Grupo();
        grupo.setNome("");
        grupo.setCodigo(String.valueOf(tsLong));
        grupo.setImagem("");
        grupo.setUid(uid);
        grupo.setTipo("chat");
        grupo.setDescricao("");
        refGroup.child(String.valueOf(tsLong)).updateChildren(grupo.toMap()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                criarUsuarioGrupo(FirebaseAuth.getInstance().getCurrentUser().getUid(), String.valueOf(tsLong), "user");
                criarUsuarioGrupo(userMid, String.valueOf(tsLong), "user");
            }
        });

    }

    /**
     * Writes the membership at gruposUsers/gid/uid, the group node with membership children that
     * carregaGruposPublicos reads, so the group is keyed first and the user second.
     */
    private void criarUsuarioGrupo(String user, String codigo, String tipo) {
        DatabaseReference refUsuarioGrupo = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/gruposUsers/");
        UsuarioGrupo usuarioGrupo = new UsuarioGrupo();
        usuarioGrupo.setUid(user);
        usuarioGrupo.setFuncao(tipo);
        usuarioGrupo.setGid(String.valueOf(codigo));
        refUsuarioGrupo.child(usuarioGrupo.getGid()).child(usuarioGrupo.getUid()).updateChildren(usuarioGrupo.toMap());
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }

        if (anim != null) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Objects.requireNonNull(getActivity()).getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Objects.requireNonNull(getActivity()).getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        return anim;
    }

}
