/*
 * Binds a list of Grupo objects to RecyclerView rows inflated from cartao_lista_grupos, showing
 * each group's name and a 200x200 cover loaded by Picasso. Tapping a row stores the group in the
 * shared Referencias.grupo field and opens GrupoActivity with the group's codigo and uid as
 * extras. The constructor keeps the caller's list by reference, so add, remove and update change
 * that same list and then tell the RecyclerView which rows moved or changed.
 */
package dws.spotparty.adaptadores;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.Log;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import dws.spotparty.R;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.interfaces.GrupoActivity;
import dws.spotparty.objetos.Grupo;

import java.util.List;

/***
 * Adaptador para lista de grupos.
 */
public class AdaptadorListaGrupos extends RecyclerView.Adapter<AdaptadorListaGrupos.ViewHolder> {

    /**
     * Backing list shared with the caller; every position given to the mutators and to
     * onBindViewHolder indexes into it.
     */
    private List<Grupo> items;
    private Context context;

    public AdaptadorListaGrupos(List<Grupo> items, Context mContext) {
        this.items = items;
        this.context = mContext;
    }

    /**
     * Holds the three child views of a row, looked up once per inflated card so each bind only
     * sets their contents.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView online;
        TextView nome;
        CircleImageView capaGrupo;

        ViewHolder(View v) {
            super(v);
            online = v.findViewById(R.id.online);
            nome = v.findViewById(R.id.nome);
            capaGrupo = v.findViewById(R.id.iv);
        }
    }

    @Override
    public AdaptadorListaGrupos.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.cartao_lista_grupos, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AdaptadorListaGrupos.ViewHolder holder, int position) {
        // Any exception while binding is logged and the row is cleared, so a recycled row does
        // not keep whatever its last bind set.
        try {
            final Grupo item = items.get(position);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The online indicator is hidden on every bind, so group rows never show it even when
            // the card layout does.
            holder.online.setVisibility(View.GONE);

            Picasso.with(context)
                    .load(item.getImagem())
                    .resize(200, 200)
                    .into(holder.capaGrupo);

            holder.nome.setText(item.getNome());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped group is published in the shared Referencias.grupo field before
                    // the activity starts; the intent itself carries only its codigo and uid.
                    Referencias.grupo = item;
                    Intent intent = new Intent(context, GrupoActivity.class);
                    intent.putExtra("codigo", item.getCodigo());
                    intent.putExtra("uid", item.getUid());
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            Log.e("AdaptadorListaGrupos", "Erro ao vincular grupo", e);
            Picasso.with(context).cancelRequest(holder.capaGrupo);
            holder.capaGrupo.setImageDrawable(null);
            holder.nome.setText("");
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Position must lie between 0 and size inclusive; for example, position 0 on a list of three
     * puts the group on top and shifts the other three rows down by one.
     */
    public void add(Grupo item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Looks the row up by equals(); an item not in the list gives index -1, which List.remove
     * rejects with an exception before any notification is sent.
     */
    public void remove(Grupo item) {
        int position = items.indexOf(item);
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Replaces the entry at an existing position, but redraws every row rather than only the
     * changed one.
     */
    public void update(int position, Grupo dataObj) {
        items.set(position, dataObj);
        notifyDataSetChanged();
    }

}
