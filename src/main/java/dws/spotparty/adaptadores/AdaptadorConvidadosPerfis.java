/*
 * Lists guest users in a RecyclerView, each row showing the user's nickname as '@nickname'. Rows
 * are filled synchronously from the Usuario objects already in the list, with no database reads.
 * Tapping a row stores that user in the shared Referencias.convidado and opens PerfilActivityNV.
 */
package dws.spotparty.adaptadores;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import dws.spotparty.R;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.interfaces.PerfilActivityNV;
import dws.spotparty.objetos.ImageViewRedonda;
import dws.spotparty.objetos.Usuario;

import java.util.List;

/**
 * Classe Adapatador Convidados Perfis
 *
 */
public class AdaptadorConvidadosPerfis extends RecyclerView.Adapter<AdaptadorConvidadosPerfis.ViewHolder> {

    //region ------- VAR --------
    private Context context;
    /**
     * This is the caller's own list instance; each position maps to one row.
     */
    private List<Usuario> items;

    //endregion

    //region ------- CONTRUCTOR --------
    public AdaptadorConvidadosPerfis(List<Usuario> usuarios, Context context) {
        this.items = usuarios;
        this.context = context;
    }
    //endregion

    //region ------- EVENTOS DE CLICK E LONG CLICK --------
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        View v;
            // There is a single view type, so every row uses cartao_convidados_perfil.
            v = LayoutInflater.from(context).inflate(R.layout.cartao_convidados_perfil, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Usuario item = items.get(position);

        carregaItem(holder, item);

        //region ------- Tamanho Display --------
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        //endregion

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The Intent carries no extras; the tapped user is passed only through this static
                // field, so it is set before startActivity.
                Referencias.convidado = item;
                Intent i = new Intent(context, PerfilActivityNV.class);
                context.startActivity(i);


            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void carregaItem(final ViewHolder holder, final Usuario usuario) {
        // Example: nickname ana displays '@ana'; a null nickname would display '@null' through
        // string concatenation.
        holder.tv.setText("@" + usuario.getNickname());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * location must lie between 0 and size inclusive.
     */
    public void add(Usuario item, int location) {
        items.add(location, item);
        notifyItemInserted(location);
    }

    public void remove(Usuario item) {

        // indexOf matches through Usuario.equals. The item must be present, because -1 is not a
        // valid index for remove(int).
        int position = items.indexOf(item);
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void update(int position, Usuario item) {
        // Rebinds every visible row; the only bound data is the nickname text.
        items.set(position, item);
        notifyDataSetChanged();
    }



    //endregion

    //region ------- VIEW HOLDER --------
    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * tv shows the nickname; iv and iv2 are the card's two round image views.
         */
        TextView tv;
        CircleImageView iv;
        ImageViewRedonda iv2;

        ViewHolder(View v) {
            super(v);

            tv = (TextView) v.findViewById(R.id.item_nome);
            iv = (CircleImageView) v.findViewById(R.id.iv);
            iv2 = (ImageViewRedonda) v.findViewById(R.id.iv2);
        }
    }
    //endregion
}
