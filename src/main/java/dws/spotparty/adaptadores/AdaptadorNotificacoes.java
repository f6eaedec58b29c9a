/*
 * Binds a list of Notificacao objects to rows that reuse the cartao_mensagem_nv card layout,
 * putting the title in the name field, the description prefixed with "@" in the nickname field,
 * and a 200x200 image beside them. The row click listener does nothing, and the mutators edit the
 * caller's list in place before notifying the RecyclerView.
 */
package dws.spotparty.adaptadores;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dws.spotparty.R;
import dws.spotparty.objetos.Notificacao;

import java.util.List;

/***
 * Adaptador para lista de notificações.
 */
public class AdaptadorNotificacoes extends RecyclerView.Adapter<AdaptadorNotificacoes.ViewHolder> {

    private List<Notificacao> items;
    private Context context;

    public AdaptadorNotificacoes(List<Notificacao> items, Context mContext) {
        this.items = items;
        this.context = mContext;
    }

    /**
     * Only three of the card's views are looked up; the rest of the layout keeps its inflated
     * state.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;
        TextView nome;
        TextView nick;

        ViewHolder(View v) {
            super(v);
            iv = v.findViewById(R.id.iv);
            nome = v.findViewById(R.id.nome);
            nick = v.findViewById(R.id.nick);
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
        final Notificacao item = items.get(position);
        carregaItem(holder, item);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // An empty listener is set on each bind, so tapping a notification has no effect.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    private void carregaItem(final ViewHolder holder, final Notificacao item) {

        // The image is always requested at 200x200, whatever size the card gives it. An empty
        // path, which Picasso rejects, falls back to the default user drawable.
        try {
            Picasso.with(context).load(item.getImagem()).resize(200, 200).into(holder.iv);
        } catch (Exception e) {
            holder.iv.setImageDrawable(context.getDrawable(R.drawable.user));
        }
        holder.nome.setText(item.getTitulo());
        // For example, a description of "novo" is displayed as "@novo".
        holder.nick.setText(String.format("@%s", item.getDescricao()));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Position must lie between 0 and size inclusive; later rows shift down by one.
     */
    public void add(Notificacao item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * The notification must be in the list by equals(); otherwise indexOf gives -1 and List.remove
     * throws before any notification is sent.
     */
    public void remove(Notificacao item) {
        int position = items.indexOf(item);
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Replaces an existing position and redraws every row.
     */
    public void update(int position, Notificacao dataObj) {
        items.set(position, dataObj);
        notifyDataSetChanged();
    }
}
