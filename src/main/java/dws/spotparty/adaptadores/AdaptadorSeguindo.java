/*
 * Shows the users the signed-in user follows as cards, each filled live from that user's record in
 * the Firebase Realtime Database. onBindViewHolder passes each row to carregaItem. carregaItem
 * detaches the row's previous value listener and attaches a new one on the followed user's node,
 * so a recycled card stops following the user it showed before. Tapping a card reads that user
 * once, stores the result in the shared Referencias.convidado field, and then starts
 * PerfilActivityNV. add, remove and update change the backing list and send the matching
 * RecyclerView notification.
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
import dws.spotparty.assistentes.DWS;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.assistentes.SeguirUsuario;
import dws.spotparty.assistentes.StatusUsuario;
import dws.spotparty.interfaces.PerfilActivityNV;
import dws.spotparty.objetos.Seguidor;
import dws.spotparty.objetos.Usuario;

import java.util.List;

/**
 * Each row gets one live database listener, held in its ViewHolder and replaced on every bind.
 */
public class AdaptadorSeguindo extends RecyclerView.Adapter<AdaptadorSeguindo.ViewHolder> {

    /**
     * The caller's list reference is kept as is, so add, remove and update change the caller's
     * list too, and adapter positions index straight into it.
     */
    private List<Seguidor> items;
    /**
     * Used to inflate rows, load images, read resources and start the profile activity.
     */
    private Context context;

    /**
     * Construtor default
     *
     * @param items   - lista
     * @param context - contexto onde a lista será programada
     */
    public AdaptadorSeguindo(List<Seguidor> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public AdaptadorSeguindo.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.cartao_user_grupo, parent, false);
        return new AdaptadorSeguindo.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdaptadorSeguindo.ViewHolder holder, int position) {
        // This item is captured by the click listener below, and the listener is set again on
        // every bind, so a recycled row always opens the user it currently shows.
        Seguidor item = items.get(position);
        //atribui valores aos campos de seus respectivos cartões selecionados
        carregaItem(holder, item);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //consome as informações do usuário seguido e abre o perfil dele
                FirebaseDatabase.getInstance().
                        getReferenceFromUrl("https://app-banco.example/users/" + item.getUid()).
                        addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // The field is written before startActivity so the new screen can
                                // read the user. If the node does not exist, getValue returns null
                                // and null is stored.
                                Referencias.convidado = dataSnapshot.getValue(Usuario.class);
                                Intent newForm = new Intent(context, PerfilActivityNV.class);
                                context.startActivity(newForm);
                            }

                            // If the read fails, nothing is opened and the tap has no visible
                            // effect.
                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
            }
        });
    }

    /**
     * Método para atribuir os valores do usuário seguido nos campos do cartão.
     * Nele é feito o consumo dos dados do usuário seguido no banco de dados para atribuí-los aos campos.
     *
     * @param holder   - linha
     * @param seguidor - usuário seguido
     */
    private void carregaItem(final ViewHolder holder, final Seguidor seguidor) {
        //inicializa a referência ao banco para consumir as informações do usuário seguido.
        if (holder.ref != null) {
            // Detaching first means a recycled holder no longer hears changes to the user it
            // showed before; otherwise those updates would overwrite the new user's card.
            holder.ref.removeEventListener(holder.listener);
        }
        // The query is stored in the holder so the next bind can detach from this exact query.
        holder.ref = FirebaseDatabase.getInstance().
                getReferenceFromUrl("https://app-banco.example/users/" + seguidor.getUid()).
                orderByChild("online");
        // addValueEventListener returns the listener it registered. Keeping it lets the next bind
        // remove it. It fires once with the current data and again on every change.
        holder.listener = holder.ref.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        final Usuario usuario = dataSnapshot.getValue(Usuario.class);
                        // When the record is missing the card keeps whatever an earlier bind put
                        // in it.
                        if (usuario == null) {
                            return;
                        }
                        DWS.getDados(usuario.getUid());

                        // An avatar id equal to any of these three fixed values, the empty string
                        // included, gets the bundled default image. Any other id is treated as an
                        // image URL and loaded at 100×100.
                        if (usuario.getAvatarId().equals("666") ||
                                usuario.getAvatarId().equals("../perfil/projectavatar.svg") ||
                                usuario.getAvatarId().equals("")) {
                            holder.iv.setImageResource(R.drawable.user);

                        } else {
                            Picasso.with(context).load(usuario.getAvatarId()).resize(100, 100).into(holder.iv);
                        }

                        holder.nome.setText(usuario.getFirstName());
                        // Prefixes the nickname, so nickname abc shows as @abc.
                        holder.nick.setText(String.format("@%s", usuario.getNickname()));
                        // This list hides the remove button, so the listener set below can't be
                        // reached while it stays hidden.
                        holder.deletar.setVisibility(View.GONE);
                        holder.deletar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //referência aos seguidores do usuário logado
                                FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-banco.example/seguidores/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
                                Seguidor seguidor = new Seguidor();
                                seguidor.setUid(usuario.getUid());
                                // Only the uid is filled in on this Seguidor before it is handed
                                // to deixarDeSeguir.
                                SeguirUsuario.deixarDeSeguir(seguidor, context);
                            }
                        });

                        // The social code picks the badge: "1" to "4" each set their own
                        // background, icon and 5-pixel padding. The view is made visible first, so
                        // the default branch hides it again for any other code, such as "7".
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
                            // Hiding it for an empty code stops a recycled card from keeping the
                            // previous user's badge.
                            holder.oficial.setVisibility(View.GONE);
                        }

                        // Any exception from getCor is swallowed, so an unexpected online value
                        // leaves the status view unchanged instead of ending the callback.
                        try {
                            StatusUsuario.getCor(context, usuario.getOnline(), holder.online);
                        } catch (Exception e) {
                        }
                    }

                    // On a read failure the card keeps its last contents.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        //caso ocorra alguma falha de consumo do banco
                    }
                });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void add(Seguidor m, int position) {
        // position must be between 0 and the list size; later items shift down by one.
        items.add(position, m);
        notifyItemInserted(position);
    }

    /**
     * @param m - objeto a ser deletado
     */
    public void remove(Seguidor m) {
        // indexOf matches with equals. If m is absent it returns -1, and List.remove(-1) throws
        // IndexOutOfBoundsException.
        int position = items.indexOf(m);
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * @param position - posição a ser atualizada
     * @param m        - novo objeto
     */
    public void update(int position, Seguidor m) {
        // set replaces the element in place without changing the list size.
        items.set(position, m);
        // This rebinds every visible row, and each rebind replaces the row's database listener
        // through carregaItem.
        notifyDataSetChanged();
    }

    /**
     * Caches the card's views together with the query and listener currently attached for this
     * row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;
        TextView nome;
        TextView nick;
        ImageView oficial;
        TextView deletar;
        TextView online;
        /**
         * ref and listener are null until the first bind and are always replaced together.
         */
        Query ref;
        ValueEventListener listener;

        ViewHolder(View itemView) {
            super(itemView);
            // These ids must exist in cartao_user_grupo, the layout inflated in
            // onCreateViewHolder.
            iv = itemView.findViewById(R.id.iv);
            nome = itemView.findViewById(R.id.nome);
            nick = itemView.findViewById(R.id.nick);
            oficial = itemView.findViewById(R.id.oficial);
            deletar = itemView.findViewById(R.id.deletar);
            online = itemView.findViewById(R.id.online);
        }
    }

}
