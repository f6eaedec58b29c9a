/*
 * Shows Postagem items as a grid of 200x200 thumbnails loaded from each post's conteudo. What a
 * tap does depends on the post's comentario value: the exact string "false" hands conteudo to
 * whichever app can view images, and any other value opens PostagemActivity with the post's pid.
 * Mutators edit the caller's list in place and then notify the RecyclerView.
 */
package dws.spotparty.adaptadores;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import dws.spotparty.R;
import dws.spotparty.interfaces.PostagemActivity;
import dws.spotparty.objetos.Postagem;

import java.util.List;

/***
 * Adaptador para postagens.
 */
public class AdaptadorPostagens extends RecyclerView.Adapter<AdaptadorPostagens.ViewHolder> {

    private List<Postagem> items;
    private Context context;

    public AdaptadorPostagens(List<Postagem> items, Context mContext) {
        this.items = items;
        this.context = mContext;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;

        ViewHolder(View v) {
            super(v);
            iv = v.findViewById(R.id.img_Post);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.cartao_postagens_grid, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Postagem item = items.get(position);
        carregaItem(holder, item);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // String equality, so only the exact text "false" takes the external-viewer
                // branch; values such as "False" or an empty string open PostagemActivity.
                if (item.getComentario().equals("false")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);

                    intent.setDataAndType(Uri.parse(item.getConteudo()), "image/*");
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, PostagemActivity.class);
                    intent.putExtra("codigo", item.getPid());
                    context.startActivity(intent);
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void carregaItem(final ViewHolder holder, final Postagem item) {
        // The same conteudo value used for the viewer intent is loaded here as the thumbnail
        // source.
        Picasso.with(context).load(item.getConteudo()).resize(200, 200).into(holder.iv);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Position must lie between 0 and size inclusive; later cells shift by one.
     */
    public void add(Postagem item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * The post must be in the list by equals(); otherwise indexOf gives -1 and List.remove throws
     * before any notification is sent.
     */
    public void remove(Postagem item) {
        int position = items.indexOf(item);
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Replaces an existing position and redraws every cell.
     */
    public void update(int position, Postagem dataObj) {
        items.set(position, dataObj);
        notifyDataSetChanged();
    }

}
