/*
 * Lists groups as round cover images from the cartao_lista_grupos layout. A tap stores the group
 * in Referencias.grupo and opens GrupoActivity with the group's code and uid as extras. Binding
 * follows the same steps as the other group list, but it loads images at 200 by 200 pixels and
 * clears the card only when binding throws.
 */
package dws.spotparty.adaptadores;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import dws.spotparty.R;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.interfaces.GrupoActivity;
import dws.spotparty.objetos.Grupo;

import java.util.List;

public class AdaptadorGruposPublicos extends RecyclerView.Adapter<AdaptadorGruposPublicos.ViewHolder>
{
    private List<Grupo> items;
    private Context context;

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        CircleImageView capaGrupo;

        ViewHolder(View view)
        {
            super(view);
            // In this layout the image view's id is iv.
            capaGrupo = view.findViewById(R.id.iv);
        }
    }

    public AdaptadorGruposPublicos(List<Grupo> items, Context context)
    {
        this.items = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.cartao_lista_grupos, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        // Any exception while binding is swallowed, and the card's image and click handler are
        // cleared so a recycled card does not keep those of a previous group.
        try {

            final Grupo item = items.get(position);

            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            Point tamLista = new Point();
            display.getSize(tamLista);

            // Picasso scales the cover to 200 by 200 pixels before showing it.
            Picasso.with(context).load(item.getImagem()).resize(200, 200).into(holder.capaGrupo);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The shared field is set before the activity starts, so it is in place when
                    // the group screen is created.
                    Referencias.grupo = item;

                    Intent intent = new Intent(context, GrupoActivity.class);
                    intent.putExtra("codigo", item.getCodigo());
                    intent.putExtra("uid", item.getUid());
                    context.startActivity(intent);
                }
            });
        }catch (Exception e){
            // Cancelling the pending load stops an earlier request for this view from filling the
            // blanked card later.
            Picasso.with(context).cancelRequest(holder.capaGrupo);
            holder.capaGrupo.setImageDrawable(null);
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * posicao must be between 0 and the list size inclusive, else List.add throws.
     */
    public void add(Grupo item, int posicao)
    {
        items.add(posicao, item);
        notifyItemInserted(posicao);
    }

    /**
     * Removes the first equal group; an absent one makes indexOf return -1 and remove(-1) throw.
     */
    public void remove(Grupo item)
    {
        int posicao = items.indexOf(item);
        items.remove(posicao);
        notifyItemRemoved(posicao);
    }

    /**
     * Replaces the element at pos and rebinds all visible cards.
     */
    public void update(int pos, Grupo item)
    {
        items.set(pos, item);
        notifyDataSetChanged();
    }

}
