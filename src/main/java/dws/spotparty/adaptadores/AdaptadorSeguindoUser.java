/*
 * Shows the users someone follows as cards, each kept up to date by a value listener on that
 * user's node in the Firebase Realtime Database. carregaItem swaps the row's previous listener for
 * a new one on every bind and fills the avatar, name, nickname, badge and online status on each
 * change. Unlike a read-only list, every card shows a visible button. The button puts the chosen
 * uid in Referencias.seguidor and then opens DialogoDeixarSeguir. Tapping the card itself reads
 * the user once, stores it in Referencias.convidado and starts PerfilActivityNV.
 */
package dws.spotparty.adaptadores;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import dws.spotparty.R;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.assistentes.StatusUsuario;
import dws.spotparty.dialogos.DialogoDeixarSeguir;
import dws.spotparty.interfaces.PerfilActivityNV;
import dws.spotparty.objetos.Seguidor;
import dws.spotparty.objetos.Usuario;

import java.util.List;

/**
 * Rows hold their own query and listener, so at most one live listener exists per bound holder.
 */
public class AdaptadorSeguindoUser extends RecyclerView.Adapter<AdaptadorSeguindoUser.ViewHolder> {

    /**
     * The list is held by reference, so changes made through add, remove and update reach the
     * caller's list.
     */
    private List<Seguidor> items;
    /**
     * Besides inflating and loading resources, this context is cast to AppCompatActivity nowhere;
     * the dialog uses the clicked view's context instead.
     */
    private Context context;

    /**
     * Construtor default
     *
     * @param items   - lista
     * @param context - contexto onde a lista será programada
     */
    public AdaptadorSeguindoUser(List<Seguidor> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public AdaptadorSeguindoUser.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same card layout as the other user list; attachToRoot is false because
        // RecyclerView adds the row.
        View view = LayoutInflater.from(context).inflate(R.layout.cartao_user_grupo, parent, false);
        return new AdaptadorSeguindoUser.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdaptadorSeguindoUser.ViewHolder holder, int position) {
        // Captured by the click listener, which is reassigned on each bind, so the tap always
        // refers to the row's current user.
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
                                // Written before startActivity so the profile screen finds the
                                // user in this shared field. A missing node stores null.
                                Referencias.convidado = dataSnapshot.getValue(Usuario.class);
                                Intent newForm = new Intent(context, PerfilActivityNV.class);
                                context.startActivity(newForm);
                            }

                            // A failed read is ignored and no screen opens.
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
    private void carregaItem(final AdaptadorSeguindoUser.ViewHolder holder, final Seguidor seguidor) {
        //inicializa a referência ao banco para consumir as informações do usuário seguido.
        if (holder.ref != null && holder.listener != null) {
            // Both fields are checked because either one is null before the first bind. Removing
            // the old listener keeps a recycled card from being overwritten by its previous user's
            // updates.
            holder.ref.removeEventListener(holder.listener);
        }
        // Kept in the holder so the next bind can detach this same query.
        holder.ref = FirebaseDatabase.getInstance().
                getReferenceFromUrl("https://app-banco.example/users/" + seguidor.getUid()).
                orderByChild("online");
        // Fires now with the current data and after every later change; the returned listener is
        // saved for removal.
        holder.listener = holder.ref.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        final Usuario usuario = dataSnapshot.getValue(Usuario.class);
                        // With no record the card is left as the previous bind drew it.
                        if (usuario == null) {
                            return;
                        }

                        // Fixed avatar ids, the empty one included, fall back to the bundled user
                        // image. Anything else is loaded by Picasso as a URL and resized to
                        // 100×100.
                        if (usuario.getAvatarId().equals("666") ||
                                usuario.getAvatarId().equals("666") ||
                                usuario.getAvatarId().equals("../perfil/projectavatar.svg") ||
                                usuario.getAvatarId().equals("")) {
                            holder.iv.setImageResource(R.drawable.user);

                        } else {
                            Picasso.with(context).load(usuario.getAvatarId()).resize(100, 100).into(holder.iv);
                        }

                        holder.nome.setText(usuario.getFirstName());
                        // Nickname abc is shown as @abc.
                        holder.nick.setText(String.format("@%s", usuario.getNickname()));
                        holder.deletar.setVisibility(View.VISIBLE);
                        // The label is set on every bind because this layout's button is shared
                        // with a list that hides it.
                        holder.deletar.setText(context.getResources().getText(R.string.deixar));
                        holder.deletar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Seguidor seguidor = new Seguidor();
                                seguidor.setUid(usuario.getUid());
                                // The dialog gets its target through this static field, so the
                                // field must be set before show is called.
                                Referencias.seguidor = seguidor;
                                // The clicked view's context must be an AppCompatActivity, or this
                                // cast throws ClassCastException.
                                FragmentTransaction ft = ((AppCompatActivity) view.getContext()).getSupportFragmentManager().beginTransaction();
                                DialogoDeixarSeguir dsf = DialogoDeixarSeguir.newInstance();
                                // The "deixar" tag identifies the dialog in the fragment manager.
                                dsf.show(ft, "deixar");
                            }
                        });

                        // Codes "1" to "4" choose a background, icon and 5-pixel padding.
                        // Visibility is turned on first, so any other code ends in the default
                        // branch and is hidden again.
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
                            // An empty social code hides the badge so a reused card drops the
                            // previous user's badge.
                            holder.oficial.setVisibility(View.GONE);
                        }

                        // Exceptions from getCor are ignored and the status view keeps its prior
                        // state.
                        try {
                            StatusUsuario.getCor(context, usuario.getOnline(), holder.online);
                        } catch (Exception e) {
                        }
                    }

                    // When the read fails the card keeps what it last showed.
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
        // Valid positions run from 0 to the list size; items from position onward move down one
        // place.
        items.add(position, m);
        notifyItemInserted(position);
    }

    /**
     * @param m - objeto a ser deletado
     */
    public void remove(Seguidor m) {
        // If m is not in the list, indexOf gives -1 and remove throws IndexOutOfBoundsException.
        int position = items.indexOf(m);
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * @param position - posição a ser atualizada
     * @param m        - novo objeto
     */
    public void update(int position, Seguidor m) {
        // Replaces one element; the list size does not change.
        items.set(position, m);
        // This rebinds every visible row, and each rebind replaces the row's database listener
        // through carregaItem.
        notifyDataSetChanged();
    }

    /**
     * Holds the card's views plus the query and listener that are live for this row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nome;
        TextView nick;
        ImageView iv;
        ImageView oficial;
        TextView deletar;
        TextView online;
        /**
         * Null until the first bind; carregaItem sets both fields together.
         */
        Query ref;
        ValueEventListener listener;

        ViewHolder(View itemView) {
            super(itemView);
            nome = itemView.findViewById(R.id.nome);
            nick = itemView.findViewById(R.id.nick);
            iv = itemView.findViewById(R.id.iv);
            oficial = itemView.findViewById(R.id.oficial);
            deletar = itemView.findViewById(R.id.deletar);
            online = itemView.findViewById(R.id.online);
        }
    }
}
