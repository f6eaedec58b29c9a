/*
 * Lists Seguidor entries in cartao_user_grupo rows, each subscribed to its user's record in
 * Firebase Realtime Database so avatar, name, nickname, badge and online colour update live.
 * Tapping a row reads that record once, stores it in Referencias.convidado and opens
 * PerfilActivityNV. Each holder keeps one query and listener pair, and carregaItem removes the old
 * listener before attaching a new one. The deletar view is hidden on every update but carries a
 * handler that unfollows the user through SeguirUsuario.deixarDeSeguir.
 */
package dws.spotparty.adaptadores;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import dws.spotparty.R;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.assistentes.SeguirUsuario;
import dws.spotparty.assistentes.StatusUsuario;
import dws.spotparty.interfaces.PerfilActivityNV;
import dws.spotparty.objetos.Seguidor;
import dws.spotparty.objetos.Usuario;

import java.util.List;

public class AdaptadorSeguidores extends RecyclerView.Adapter<AdaptadorSeguidores.ViewHolder> {

    private List<Seguidor> items;
    private Context context;

    public AdaptadorSeguidores(List<Seguidor> items, Context mContext) {
        this.items = items;
        this.context = mContext;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nome;
        TextView nick;
        ImageView iv;
        ImageView oficial;
        TextView deletar;
        TextView online;
        /**
         * Query and listener are always assigned together in carregaItem, so a non-null listener
         * means the query is set as well.
         */
        Query query;
        ValueEventListener listener;

        ViewHolder(View v) {
            super(v);
            nome = v.findViewById(R.id.nome);
            nick = v.findViewById(R.id.nick);
            iv = v.findViewById(R.id.iv);
            oficial = v.findViewById(R.id.oficial);
            deletar = v.findViewById(R.id.deletar);
            online = v.findViewById(R.id.online);
        }
    }

    @Override
    public AdaptadorSeguidores.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.cartao_user_grupo, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AdaptadorSeguidores.ViewHolder holder, final int position) {
        final Seguidor item = items.get(position);
        carregaItem(holder, item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single-value read fetches the record once at tap time, separately from the
                // row's live listener.
                FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-db.example/users/" + item.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // The profile screen gets the user only through this shared field, since
                        // the intent carries no extras; a missing record stores null here.
                        Referencias.convidado = snapshot.getValue(Usuario.class);
                        Intent intent = new Intent(context, PerfilActivityNV.class);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }
        });
    }

    private void carregaItem(final AdaptadorSeguidores.ViewHolder holder, final Seguidor item) {
        // Checking the listener is enough because it is only ever set alongside the query; this
        // stops a reused row from being updated by its previous user.
        if (holder.listener != null) {
            holder.query.removeEventListener(holder.listener);
        }
        // orderByChild sits on the user node itself, and the listener still receives the whole
        // user record as one snapshot.
        holder.query = FirebaseDatabase.getInstance()
                .getReferenceFromUrl("https://app-db.example/users/" + item.getUid())
                .orderByChild("online");
        holder.listener = holder.query.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        final Usuario usuario = snapshot.getValue(Usuario.class);
                        // The avatar is loaded at 100x100 only when it matches none of the listed
                        // literal values and is not empty; any of those shows the bundled user
                        // drawable instead.
                        if (!usuario.getAvatarId().equals("666") && !usuario.getAvatarId().equals("666")
                              && !usuario.getAvatarId().equals("../perfil/projectavatar.svg")
                                && !usuario.getAvatarId().equals("")) {
                            Picasso.with(context).load(usuario.getAvatarId()).resize(100, 100).into(holder.iv);
                        } else {
                            holder.iv.setImageResource(R.drawable.user);
                        }
                        holder.nome.setText(usuario.getFirstName());
                        holder.nick.setText(String.format("@%s", usuario.getNickname()));
                        // The delete control is hidden on every update, while the handler below is
                        // still attached to it.
                        holder.deletar.setVisibility(View.GONE);
                        holder.deletar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                FirebaseDatabase db = FirebaseDatabase.getInstance();
                                db.getReferenceFromUrl("https://app-db.example/seguidores/"
                                        + FirebaseAuth.getInstance().getCurrentUser().getUid());
                                // A new Seguidor carrying only the uid of the displayed user is
                                // passed to deixarDeSeguir together with the context.
                                Seguidor seg = new Seguidor();
                                seg.setUid(usuario.getUid());
                                SeguirUsuario.deixarDeSeguir(seg, context);

                            }
                        });
                        // Social values "1" to "4" pick a coloured round background and icon with
                        // 5px padding; an empty or any other value hides the badge. For example,
                        // "2" gives the bug background and bug icon.
                        if (!usuario.getSocial().equals("")) {
                            holder.oficial.setVisibility(View.VISIBLE);
                            if (!usuario.getSocial().equals("")) {
                                holder.oficial.setVisibility(View.VISIBLE);
                                switch (usuario.getSocial()) {
                                    case "1":
                                        holder.oficial.setBackground(context.getResources().getDrawable(R.drawable._4_cantos_redondos_r50_azul));
                                        holder.oficial.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_certo));
                                        holder.oficial.setPadding(5, 5, 5, 5);
                                        break;
                                    case "2":
                                        holder.oficial.setBackground(context.getResources().getDrawable(R.drawable._4_cantos_redondos_r50_bug));
                                        holder.oficial.setPadding(5, 5, 5, 5);
                                        holder.oficial.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bug));
                                        break;
                                    case "3":
                                        holder.oficial.setBackground(context.getResources().getDrawable(R.drawable._4_cantos_redondos_r50_preto));
                                        holder.oficial.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_produtor));
                                        holder.oficial.setPadding(5, 5, 5, 5);
                                        break;
                                    case "4":
                                        holder.oficial.setBackground(context.getResources().getDrawable(R.drawable._4_cantos_redondos_r50_amarelo));
                                        holder.oficial.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_white));
                                        holder.oficial.setPadding(5, 5, 5, 5);
                                        break;
                                    case "":
                                        holder.oficial.setVisibility(View.GONE);
                                        break;
                                    default:
                                        holder.oficial.setVisibility(View.GONE);
                                        break;
                                }
                            }
                        } else {
                            holder.oficial.setVisibility(View.GONE);
                        }
                        // Errors from colouring the online indicator are swallowed so the other
                        // fields stay updated.
                        try {
                            StatusUsuario.getCor(context, usuario.getOnline(), holder.online);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /***
     * @return Quantidade de itens da lista.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Position must lie between 0 and size inclusive; later rows shift down by one.
     */
    public void add(Seguidor item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * The follower must be in the list by equals(); otherwise indexOf gives -1 and List.remove
     * throws before any notification is sent.
     */
    public void remove(Seguidor item) {
        int position = items.indexOf(item);
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Replaces an existing position and redraws every row.
     */
    public void update(int position, Seguidor dataObj) {
        items.set(position, dataObj);
        notifyDataSetChanged();
    }

}
