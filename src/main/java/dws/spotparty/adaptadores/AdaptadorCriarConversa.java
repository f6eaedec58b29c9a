/*
 * Lists users as cards and, when one is tapped, opens a one-to-one chat with that user in
 * MensagemActivity. The tap reads the current user's mensagens entries once, and an entry whose
 * uid equals the tapped user's supplies the chat code. When none matches, a new code is taken from
 * the current time in seconds. That code is used for a "chat" group under grupos, for both users'
 * membership under gruposUsers once the group write succeeds, and for a mensagens entry under each
 * user pointing at the other. The add, remove and update methods change the backing list and
 * notify the RecyclerView.
 */
package dws.spotparty.adaptadores;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import dws.spotparty.R;
import dws.spotparty.assistentes.StatusUsuario;
import dws.spotparty.interfaces.MensagemActivity;
import dws.spotparty.objetos.Grupo;
import dws.spotparty.objetos.Mensagem;
import dws.spotparty.objetos.Usuario;
import dws.spotparty.objetos.UsuarioGrupo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdaptadorCriarConversa extends RecyclerView.Adapter<AdaptadorCriarConversa.ViewHolder> {
    /**
     * The list is held by reference, so add, remove and update also change the list the caller
     * passed in.
     */
    private List<Usuario> items;
    private Context context;

    public AdaptadorCriarConversa(List<Usuario> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public AdaptadorCriarConversa.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
        // Uses the group-list card layout; ViewHolder looks up its nome, online and iv views.
        View v = LayoutInflater.from(context).inflate(R.layout.cartao_lista_grupos, viewgroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdaptadorCriarConversa.ViewHolder holder, final int position) {
        // Any exception while binding is swallowed, so a failure leaves the row partly filled,
        // possibly with values from the item the recycled holder showed before.
        try {
            final Usuario item = items.get(position);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // These avatar values, including null and the empty string, show the bundled user drawable. Any
            // other value is loaded as an image URL at 200x200.
            if (item.getAvatarId() == null || item.getAvatarId().equals("666") || item.getAvatarId().equals("666") || item.getAvatarId().equals("../perfil/projectavatar.svg") || item.getAvatarId().equals("")){
                holder.capaUsuario.setImageResource(R.drawable.user);
            }else {
                Picasso.with(context).load(item.getAvatarId()).resize(200, 200).into(holder.capaUsuario);
            }

            // The nickname is shown with an "@" prefix, e.g. nickname "nick" shows "@nick".
            holder.nome.setText(String.format("@%s", item.getNickname()));
            // Errors from StatusUsuario.getCor are ignored so that the click listener below is
            // still attached.
            try {
                StatusUsuario.getCor(context, item.getOnline(), holder.online);
            }catch (Exception e){}
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FirebaseDatabase db = FirebaseDatabase.getInstance();
                    // Points at users/<current uid>/mensagens/, the node criarRefMensgagem fills.
                    // This needs a signed-in user, since getUid() is called on getCurrentUser()
                    // directly.
                    DatabaseReference refMensagens = db.getReferenceFromUrl("https://your-project-id.firebaseio.com/users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/mensagens/");
                    verificaChat(item.getUid(), refMensagens);
                }
            });

        }catch(Exception e){

        }
    }

    /**
     * Although addValueEventListener keeps listening, the listener removes itself at the end of
     * its first onDataChange, so each tap acts on one read of the node.
     */
    private void verificaChat(final String id, final DatabaseReference refMensagens) {
        refMensagens.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                boolean achou = false;
                // Each child is one contact entry holding mid and uid. The first entry whose uid
                // equals the tapped user's id opens that chat, and the loop stops.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Mensagem mensagem = snapshot.getValue(Mensagem.class);
                    if (mensagem.getUid().equals(id)){
                        Intent intent = new Intent(context, MensagemActivity.class);
                        intent.putExtra("codigo", mensagem.getMid());
                        context.startActivity(intent);
                        achou = true;
                        break;
                    }
                }
                if (!achou){
                    // The new chat code is in whole seconds, e.g. 1234567 ms gives 1234. The same
                    // value keys the group, both member entries and both mensagens entries.
                    long timeStamp = System.currentTimeMillis() / 1000;
                    criarGrupo(timeStamp,FirebaseAuth.getInstance().getCurrentUser().getUid(),id);
                    // Two mirror entries are written: one under the current user pointing at the
                    // contact, and one under the contact pointing at the current user. Either
                    // side's later tap then finds this chat in its own mensagens node.
                    criarRefMensgagem(String.valueOf(timeStamp), FirebaseAuth.getInstance().getCurrentUser().getUid(),id);
                    criarRefMensgagem(String.valueOf(timeStamp),id,FirebaseAuth.getInstance().getCurrentUser().getUid());
                    // The activity starts right after the writes are issued; none of them is
                    // awaited.
                    Intent intent = new Intent(context, MensagemActivity.class);
                    intent.putExtra("codigo", String.valueOf(timeStamp));
                    context.startActivity(intent);
                }
                // Removing the listener here stops later changes to mensagens, including the
                // entries just written, from running this logic again.
                refMensagens.removeEventListener(this);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Writes mid and uid into users/<uidUser>/mensagens/<uidContato>. updateChildren merges, so
     * other fields there stay and a repeat call overwrites only these two.
     */
    private void criarRefMensgagem(String id, String uidUser, String uidContato) {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        //criando link de grupos utilizados
        DatabaseReference ref = db.getReferenceFromUrl("https://your-project-id.firebaseio.com/users/" + uidUser);
        Map updateMap = new HashMap<>();
        updateMap.put("mid", id);
        updateMap.put("uid", uidContato);
        ref.child("mensagens").child(uidContato).updateChildren(updateMap);

    }

    /**
     * Members are added only in the completion callback, and only when the group write
     * succeeded.
     */
    private void criarGrupo(final long tsLong, final String user, final String contato) {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        DatabaseReference ref = db.getReferenceFromUrl("https://your-project-id.firebaseio.com/grupos/");
        // The group gets an empty name, image and description, the creator as uid, type "chat",
        // and the code as both its key and its codigo.
        Grupo grupo = new Grupo();
        grupo.setNome("");
        grupo.setCodigo(String.valueOf(tsLong));
        grupo.setImagem("");
        grupo.setUid(user);
        grupo.setTipo("chat");
        grupo.setDescricao("");
        ref.child(String.valueOf(tsLong)).updateChildren(grupo.toMap()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                // Both members get role "user". The first uid is read again from FirebaseAuth
                // rather than from the user argument, which the only caller sets to that same uid.
                criarUsuarioGrupo(FirebaseAuth.getInstance().getCurrentUser().getUid(), String.valueOf(tsLong), "user");
                criarUsuarioGrupo(contato, String.valueOf(tsLong), "user");
            }
        });
    }

    /**
     * Stores membership at gruposUsers/<group id>/<uid>, so all members of a group sit under one
     * node, and a repeat call merges into the same entry.
     */
    private void criarUsuarioGrupo(String uid, String id, String tipo) {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        DatabaseReference ref = db.getReferenceFromUrl("https://your-project-id.firebaseio.com/gruposUsers/");
        UsuarioGrupo u = new UsuarioGrupo();
        u.setUid(uid);
        u.setFuncao(tipo);
        u.setGid(String.valueOf(id));
        ref.child(u.getGid()).child(u.getUid()).updateChildren(u.toMap());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * position must lie in 0..size, or List.add throws before any notification is sent.
     */
    public void add(Usuario item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * indexOf matches by equals and finds the first equal element. An absent item gives -1, and
     * remove(-1) throws IndexOutOfBoundsException.
     */
    public void remove(Usuario item) {
        int position = items.indexOf(item);
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Replaces index i but redraws every row, not only row i.
     */
    public void update(int i, Usuario item){
        items.set(i, item);
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nome, online;
        CircleImageView capaUsuario;

        ViewHolder(View itemView) {
            super(itemView);
            online = (TextView) itemView.findViewById(R.id.online);
            nome = (TextView) itemView.findViewById(R.id.nome);
            capaUsuario = (CircleImageView) itemView.findViewById(R.id.iv);
        }
    }

}
