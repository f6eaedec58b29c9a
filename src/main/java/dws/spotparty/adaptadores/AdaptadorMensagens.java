/*
 * Shows a list of UsuarioGrupo entries as message rows, each watching its member's user record in
 * Firebase Realtime Database and refreshing avatar, name, nickname, status, badge and online
 * colour on every change. Each ViewHolder owns at most one live listener: carregaItem detaches the
 * previous one before attaching a new one, and onViewRecycled detaches it when the row is
 * recycled. Tapping the row opens MensagemActivity for the entry's gid, and tapping the mais area
 * stores the entry in Referencias.usuarioGrupo and shows DialogoExcluirContato. Mutators edit the
 * caller's list in place and then notify the adapter.
 */
package dws.spotparty.adaptadores;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import dws.spotparty.R;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.assistentes.StatusUsuario;
import dws.spotparty.dialogos.DialogoExcluirContato;
import dws.spotparty.interfaces.MensagemActivity;
import dws.spotparty.objetos.Usuario;
import dws.spotparty.objetos.UsuarioGrupo;

import java.util.List;

/***
 * Adaptador para mensagens.
 */
public class AdaptadorMensagens extends RecyclerView.Adapter<AdaptadorMensagens.ViewHolder> {

    private List<UsuarioGrupo> items;
    private Context context;

    public AdaptadorMensagens(List<UsuarioGrupo> items, Context mContext) {
        this.items = items;
        this.context = mContext;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;
        ImageView oficial;
        TextView nome;
        TextView nick;
        TextView status;
        TextView online;
        RelativeLayout mais;
        /**
         * The database reference and listener this row currently subscribes to; both are null
         * before the first bind and after recycling, and are kept as a pair so that exact listener
         * can be removed later.
         */
        DatabaseReference ref;
        ValueEventListener listener;

        ViewHolder(View v) {
            super(v);
            iv = v.findViewById(R.id.iv);
            oficial = v.findViewById(R.id.oficial);
            nome = v.findViewById(R.id.nome);
            nick = v.findViewById(R.id.nick);
            status = v.findViewById(R.id.status);
            mais = v.findViewById(R.id.mais);
            online = v.findViewById(R.id.online);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.cartao_mensagem_nv, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final UsuarioGrupo item = items.get(position);
        carregaItem(holder, item);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The message screen is keyed by the entry's gid, not by the member's uid that drives the
        // row's contents.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MensagemActivity.class);
                intent.putExtra("codigo", item.getGid());
                context.startActivity(intent);
            }
        });
    }

    private void carregaItem(final ViewHolder holder, final UsuarioGrupo item) {
        // A reused holder may still be listening to the previous user; removing that listener
        // first stops the old record's updates from overwriting this row.
        if (holder.ref != null) {
            holder.ref.removeEventListener(holder.listener);
        }
        // Points at the users node under the member's uid; the whole user record is read from
        // there.
        holder.ref = FirebaseDatabase.getInstance()
                .getReferenceFromUrl("https://app-db.example/users/" + item.getUid());
        // addValueEventListener returns the listener it was given, which is saved for later
        // removal; the callback runs once with the current value and again after each change to
        // the record.
        holder.listener = holder.ref.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        final Usuario usuario = snapshot.getValue(Usuario.class);
                        // When the record does not exist the snapshot maps to null and the row
                        // keeps whatever it showed before.
                        if (usuario == null) {
                            return;
                        }
                        // If Picasso throws, for instance on an empty avatar path, the bundled
                        // user drawable is shown instead.
                        try {
                            Picasso.with(context).load(usuario.getAvatarId()).resize(200, 200).into(holder.iv);
                        } catch (Exception e) {
                            holder.iv.setImageDrawable(context.getDrawable(R.drawable.user));
                        }
                        holder.nome.setText(usuario.getFirstName());
                        holder.nick.setText(String.format("@%s", usuario.getNickname()));
                        holder.status.setText(usuario.getStatus());
                        // Social values "1" to "4" each choose a coloured round background and
                        // icon with 5px padding; an empty or any other value hides the badge. For
                        // example, "3" gives the black background with the producer icon.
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
                        } else {
                            holder.oficial.setVisibility(View.GONE);
                        }

                        // Any error while colouring the online indicator is swallowed so the rest
                        // of the row still updates.
                        try {
                            StatusUsuario.getCor(context, usuario.getOnline(), holder.online);
                        } catch (Exception e) {
                        }

                        // Reinstalled on every data change, so the click always refers to the
                        // entry this listener was attached for.
                        holder.mais.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The entry is published in the shared Referencias.usuarioGrupo
                                // field before the dialog is shown; newInstance receives no
                                // arguments from here.
                                Referencias.usuarioGrupo = item;
                                // The cast needs the clicked view's context to be an
                                // AppCompatActivity; any other context throws ClassCastException.
                                FragmentTransaction fragmentTransaction = ((AppCompatActivity) view.getContext()).getSupportFragmentManager()
                                        .beginTransaction();

                                DialogoExcluirContato dialogoExcluirContato =
                                        DialogoExcluirContato.newInstance();
                                dialogoExcluirContato.show(fragmentTransaction, "excluir_contato");
                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Detaching here stops off-screen rows from receiving updates; clearing both fields keeps
     * carregaItem from trying to remove the same listener again.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        if (holder.ref != null) {
            holder.ref.removeEventListener(holder.listener);
            holder.ref = null;
            holder.listener = null;
        }
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Position must lie between 0 and size inclusive; later rows shift down by one.
     */
    public void add(UsuarioGrupo item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * The entry must be in the list by equals(); otherwise indexOf gives -1 and List.remove throws
     * before any notification.
     */
    public void remove(UsuarioGrupo item) {
        int position = items.indexOf(item);
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Replaces an existing position and redraws every row.
     */
    public void update(int position, UsuarioGrupo dataObj) {
        items.set(position, dataObj);
        notifyDataSetChanged();
    }

}
