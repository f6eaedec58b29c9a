package dws.spotparty.fragmentos;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import dws.spotparty.R;
import dws.spotparty.adaptadores.AdaptadorMensagens;
import dws.spotparty.adaptadores.AdaptadorNotificacoes;
import dws.spotparty.interfaces.CriarConversaActivity;
import dws.spotparty.objetos.Mensagem;
import dws.spotparty.objetos.Notificacao;
import dws.spotparty.objetos.UsuarioGrupo;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages tab: my conversations (users/<me>/mensagens), my notifications (notificacoes/<me>) and
 * the way into CriarConversaActivity.
 */
public class FragmentoMensagens extends Fragment {

    private DatabaseReference refMensagens;
    private DatabaseReference refNotificacoes;
    private ValueEventListener ouvinteMensagens;
    private ValueEventListener ouvinteNotificacoes;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragmento_mensagens, container, false);
        String eu = FirebaseAuth.getInstance().getCurrentUser().getUid();
        final List<UsuarioGrupo> conversas = new ArrayList<>();
        final List<Notificacao> notificacoes = new ArrayList<>();
        final RecyclerView.Adapter adaptadorMensagens = lista(v, R.id.recyclerMensagens, new AdaptadorMensagens(conversas, getContext()));
        final RecyclerView.Adapter adaptadorNotificacoes = lista(v, R.id.recyclerNotificacoes, new AdaptadorNotificacoes(notificacoes, getContext()));

        // Each chat link {mid, uid} becomes the UsuarioGrupo that AdaptadorMensagens shows.
        refMensagens = FirebaseDatabase.getInstance().getReference().child("users").child(eu).child("mensagens");
        ouvinteMensagens = refMensagens.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                conversas.clear();
                for (DataSnapshot item : dataSnapshot.getChildren()) {
                    Mensagem mensagem = item.getValue(Mensagem.class);
                    UsuarioGrupo conversa = new UsuarioGrupo();
                    conversa.setUid(mensagem.getUid());
                    conversa.setGid(mensagem.getMid());
                    conversas.add(conversa);
                }
                adaptadorMensagens.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        refNotificacoes = FirebaseDatabase.getInstance().getReference().child("notificacoes").child(eu);
        ouvinteNotificacoes = refNotificacoes.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                notificacoes.clear();
                for (DataSnapshot item : dataSnapshot.getChildren()) notificacoes.add(item.getValue(Notificacao.class));
                adaptadorNotificacoes.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        v.findViewById(R.id.novaConversa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), CriarConversaActivity.class));
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (refMensagens != null && ouvinteMensagens != null) refMensagens.removeEventListener(ouvinteMensagens);
        if (refNotificacoes != null && ouvinteNotificacoes != null) refNotificacoes.removeEventListener(ouvinteNotificacoes);
    }

    private RecyclerView.Adapter lista(View v, int id, RecyclerView.Adapter adaptador) {
        RecyclerView recycler = v.findViewById(id);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adaptador);
        return adaptador;
    }
}
