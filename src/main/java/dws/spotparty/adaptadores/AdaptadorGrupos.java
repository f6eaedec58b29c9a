/*
 * Shows each group as a small round cover image that opens the group's screen when tapped.
 * onBindViewHolder clears the card, loads the picture with Picasso and sets a click handler.
 * Before starting GrupoActivity, the handler stores the group in Referencias.grupo and passes its
 * code and uid as extras.
 */
package dws.spotparty.adaptadores;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class AdaptadorGrupos extends RecyclerView.Adapter<AdaptadorGrupos.ViewHolder>
{
    private List<Grupo> items;
    private Context context;

    /**
     * Holds only the cover image; the whole card view receives the click.
     */
    static class ViewHolder extends RecyclerView.ViewHolder
    {
        CircleImageView capaGrupo;

        ViewHolder(View view)
        {
            super(view);
            capaGrupo = view.findViewById(R.id.capaGrupo);
        }
    }

    public AdaptadorGrupos(List<Grupo> items, Context context)
    {
        this.items = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.cartao_grupo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        // The card is cleared first, so if binding fails a recycled card is left blank and
        // without a click handler instead of showing its previous group.
        Picasso.with(context).cancelRequest(holder.capaGrupo);
        holder.capaGrupo.setImageDrawable(null);
        holder.itemView.setOnClickListener(null);
        try {

            final Grupo item = items.get(position);

            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            Point tamLista = new Point();
            display.getSize(tamLista);

            // Picasso scales the cover to 50 by 50 pixels before showing it.
            Picasso.with(context).load(item.getImagem()).resize(50, 50).into(holder.capaGrupo);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The shared field is set before the activity starts, so it is already in
                    // place when the group screen is created.
                    Referencias.grupo = item;

                    Intent intent = new Intent(context, GrupoActivity.class);
                    intent.putExtra("codigo", item.getCodigo());
                    intent.putExtra("uid", item.getUid());

                    context.startActivity(intent);
                }
            });
        }catch (Exception e){
            // Logged with the position so the failing item can be found.
            Log.e("AdaptadorGrupos", "Falha ao exibir grupo na posicao " + position, e);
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
     * Replaces the element at pos and rebinds all visible cards, not only the changed one.
     */
    public void update(int pos, Grupo item)
    {
        items.set(pos, item);
        notifyDataSetChanged();
    }
}
