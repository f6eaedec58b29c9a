/*
 * Lists the members of one group in a RecyclerView. On each bind it first works out whether the
 * signed-in user is an admin of the list, and carregaItem then sets up the remove or leave button,
 * attaches a live listener on users/<uid> that fills avatar, nickname, name and badge, and wires
 * up deletion. The holder keeps the reference and listener it attached so a rebind detaches them
 * first. Tapping a row reads the member's profile once, stores it in Referencias.convidado and
 * opens the profile screen, while add, remove and update change the list and notify the view.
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import dws.spotparty.R;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.assistentes.StatusUsuario;
import dws.spotparty.interfaces.PerfilActivityNV;
import dws.spotparty.objetos.Usuario;
import dws.spotparty.objetos.UsuarioGrupo;

import java.util.List;

public class AdaptadorUsersGrupo extends RecyclerView.Adapter<AdaptadorUsersGrupo.ViewHolder> {

    private Context context;
    /**
     * The group's members; deletion and add, remove and update all change this same list.
     */
    private List<UsuarioGrupo> items;

    public AdaptadorUsersGrupo(List<UsuarioGrupo> items, Context context) {
        this.items=items;
        this.context= context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.cartao_user_grupo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdaptadorUsersGrupo.ViewHolder holder, int position) {
        final UsuarioGrupo item = items.get(position);
        // The viewer is an admin when any entry has role "adm" and the signed-in uid, and the
        // whole list is scanned again for every bound row.
        boolean adm = false;
        for(UsuarioGrupo it:items){
            if(it.getFuncao().equals("adm")&&it.getUid().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                adm = true;
            }
        }

        carregaItem(holder, item, adm);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile is read once at tap time, apart from the row's live listener.
                DatabaseReference ref= FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR-FIREBASE-PROJECT.firebaseio.com/users/"+item.getUid());
                ref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // If the users node is missing, getValue gives null, and that null is what
                        // is stored before the screen opens.
                        Referencias.convidado= dataSnapshot.getValue(Usuario.class);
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

    private void carregaItem(final ViewHolder holder,  final UsuarioGrupo item, boolean adm) {
        DatabaseReference ref= FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR-FIREBASE-PROJECT.firebaseio.com/users/"+item.getUid());
        // iv is shown again because a deleted row hides it and holders are reused.
        holder.iv.setVisibility(View.VISIBLE);

        // Four cases: an admin sees Remover on other members; a non-admin sees no button on other
        // members; an admin sees no button on their own row; a non-admin sees the leave-group text
        // on their own row, which uses the same delete handler.
        if(!item.getUid().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
            if(adm){
                holder.deletar.setVisibility(View.VISIBLE);
                holder.deletar.setText(R.string.remover);
            }else{
                holder.deletar.setVisibility(View.GONE);
            }
        }else{
            if(adm){
                holder.deletar.setVisibility(View.GONE);
            }
            else{
                holder.deletar.setText(context.getResources().getText(R.string.deixar_grupo));
                holder.deletar.setVisibility(View.VISIBLE);
            }
        }

        // Profile fields arrive asynchronously from users/<uid>. A missing node leaves the row
        // as it is.
        if(holder.listener!=null){
            // Detaches the listener this reused holder attached for its previous member, so late
            // data for that member cannot overwrite this row.
            holder.ref.removeEventListener(holder.listener);
        }
        holder.ref=ref;
        holder.listener=ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Usuario usuario=dataSnapshot.getValue(Usuario.class);
                if(usuario==null) return;
                // These avatar values show the placeholder, as in the swipe cards; real photos are
                // resized to 100x100 without cropping.
                if(usuario.getAvatarId().equals("666")||usuario.getAvatarId().equals("666")||usuario.getAvatarId().equals("../perfil/projectavatar.svg")||usuario.getAvatarId().equals("")){
                    holder.iv.setImageResource(R.drawable.user);
                }else{
                    Picasso.with(context).load(usuario.getAvatarId()).resize(100,100).into(holder.iv);
                }

                holder.nick.setText(String.format("@%s", usuario.getNickname()));

                // For admins the role is appended to the first name: "Ana" becomes
                // "Ana (Administrador)".
                if(item.getFuncao().equals("adm")){
                    holder.nome.setText(String.format("%s (Administrador)", usuario.getFirstName()));
                }else{
                    holder.nome.setText(usuario.getFirstName());
                }

                // Values 1 to 4 pick the badge background and icon, and empty or unknown values
                // hide it.
                if(!usuario.getSocial().equals("")){
                    holder.oficial.setVisibility(View.VISIBLE);
                    switch (usuario.getSocial()) {
                        case "1": {
                            holder.oficial.setBackground(context.getResources().getDrawable(R.drawable._4_cantos_redondos_r50_azul));
                            holder.oficial.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_certo));
                            holder.oficial.setPadding(5, 5, 5, 5);
                            break;
                        }
                        case "2": {
                            holder.oficial.setBackground(context.getResources().getDrawable(R.drawable._4_cantos_redondos_r50_bug));
                            holder.oficial.setPadding(5, 5, 5, 5);
                            holder.oficial.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bug));
                            break;
                        }
                        case "3": {
                            holder.oficial.setBackground(context.getResources().getDrawable(R.drawable._4_cantos_redondos_r50_preto));
                            holder.oficial.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_produtor));
                            holder.oficial.setPadding(5, 5, 5, 5);
                            break;
                        }
                        case "4": {
                            holder.oficial.setBackground(context.getResources().getDrawable(R.drawable._4_cantos_redondos_r50_amarelo));
                            holder.oficial.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_white));
                            holder.oficial.setPadding(5, 5, 5, 5);
                            break;
                        }
                        case "": {
                            holder.oficial.setVisibility(View.GONE);
                            break;
                        }
                        default: {
                            holder.oficial.setVisibility(View.GONE);
                            break;
                        }
                    }
                }else{
                    holder.oficial.setVisibility(View.GONE);
                }

                try {
                    // Exceptions from the status helper are swallowed so that the rest of the row
                    // still shows.
                    StatusUsuario.getCor(context,usuario.getOnline(),holder.online);
                }catch (Exception e){}
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Removes gruposUsers/<the row's gid>/<uid>, then marks the row as deleted on
        // screen and drops it from the items list.
        holder.deletar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseReference r= FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR-FIREBASE-PROJECT.firebaseio.com/gruposUsers/"+item.getGid());
                // Only this member's child under the group node is removed, and the write is not
                // awaited, so the row changes on screen before the server answers.
                r.child(item.getUid()).removeValue();
                holder.nome.setText(R.string.usuario_deletado);
                holder.iv.setVisibility(View.GONE);
                holder.deletar.setVisibility(View.GONE);
                // remove(Object) matches by equals, and notifyDataSetChanged rebinds every row,
                // which runs the admin scan again for each one.
                items.remove(item);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv, oficial;
        TextView deletar, nome, nick,online;
        /**
         * The live profile listener attached by carregaItem, kept together with its reference so
         * it can be detached when the holder is bound again.
         */
        DatabaseReference ref;
        ValueEventListener listener;

        ViewHolder(View itemView) {
            super(itemView);
            nome = (TextView) itemView.findViewById(R.id.nome);
            nick = (TextView) itemView.findViewById(R.id.nick);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            oficial = (ImageView) itemView.findViewById(R.id.oficial);
            deletar = (TextView) itemView.findViewById(R.id.deletar);
            online= (TextView) itemView.findViewById(R.id.online);
        }
    }

    /**
     * position must lie between 0 and size inclusive, otherwise List.add throws
     * IndexOutOfBoundsException.
     */
    public void add(UsuarioGrupo item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(UsuarioGrupo item) {
        // indexOf returns -1 for an item not in the list, and remove(-1) then throws
        // IndexOutOfBoundsException.
        int position = items.indexOf(item);
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void update(int posicao, UsuarioGrupo item){
        // Replaces the entry in place, then rebinds every row rather than only the changed one.
        items.set(posicao, item);
        notifyDataSetChanged();
    }
}
