/*
 * Lists events as ticket cards showing a day, a month, a name and a banner image. carregaItem
 * fills these views from the item's date, name and image. A tap opens either the ticket screen or
 * the event screen, depending on whether the profile kept in Referencias.convidado belongs to the
 * signed-in user. In both cases the tapped event is stored in Referencias.item_evento first. The
 * ticket screen opens with a shared-element transition on the banner image.
 */
package dws.spotparty.adaptadores;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.Picasso;

import dws.spotparty.R;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.assistentes.VerificaData;
import dws.spotparty.interfaces.EventoActivity;
import dws.spotparty.interfaces.IngressoActivity;
import dws.spotparty.objetos.Evento;

import java.util.List;

public class AdaptadorIngressos extends RecyclerView.Adapter<AdaptadorIngressos.ViewHolder>
{
    private List<Evento> items;
    private Context context;

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView preco, nome, dia, mes;
        /**
         * iv's transition name is the key the scene transition uses to match this image.
         */
        ImageView iv;
        RelativeLayout corte;

        ViewHolder(View view)
        {
            super(view);
            preco = view.findViewById(R.id.item_preco);
            nome = view.findViewById(R.id.item_nome);
            iv = view.findViewById(R.id.item_image);
            corte = view.findViewById(R.id.corte);
            mes = view.findViewById(R.id.mes);
            dia = view.findViewById(R.id.dia);
        }
    }

    public AdaptadorIngressos(List<Evento> items, Context context)
    {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.cartao_ingressos, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        final Evento item = items.get(position);

        carregaItem(holder, item);

        holder.itemView.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                try
                                {
                                    // The ticket screen opens when the shared convidado profile
                                    // has the signed-in user's uid; any other profile opens the
                                    // event screen with the event code as an extra.
                                    if(Referencias.convidado.getUid().equals(FirebaseAuth.getInstance().getCurrentUser().getUid()))
                                    {
                                        // getLayoutPosition reads the card's position at tap time,
                                        // which can differ from the position it was bound with if
                                        // the list has changed since.
                                        Referencias.item_evento = items.get(holder.getLayoutPosition());
                                        Intent intent = new Intent(context, IngressoActivity.class);
                                        Pair<View, String> imagePair = Pair.create(holder.iv, holder.iv.getTransitionName());
                                        // The cast requires the adapter's context to be an
                                        // Activity.
                                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, imagePair);
                                        context.startActivity(intent, options.toBundle());
                                    }
                                    else
                                    {
                                        Referencias.item_evento = items.get(holder.getLayoutPosition());
                                        Intent intent = new Intent(context, EventoActivity.class);
                                        intent.putExtra("codigo", item.getCodigo());
                                        context.startActivity(intent);
                                    }

                                }catch (Exception e){
                                    // Any exception in the check, such as Referencias.convidado
                                    // being null or no user being signed in, falls back to opening
                                    // the ticket screen.
                                    Referencias.item_evento = items.get(holder.getLayoutPosition());
                                    Intent intent = new Intent(context, IngressoActivity.class);
                                    Pair<View, String> imagePair = Pair.create(holder.iv, holder.iv.getTransitionName());
                                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, imagePair);
                                    context.startActivity(intent, options.toBundle());
                                }
                            }
                        }
                );
    }

    @SuppressLint("SetTextI18n")
    private void carregaItem(ViewHolder holder, Evento item)
    {
        // Only the text before the first slash becomes the day; a date with no slash is shown in
        // full.
        String[] data = item.getData().split("/");

        holder.dia.setText(data[0]);

        holder.mes.setText(VerificaData.mes(item.getData()));

        // Names over 25 characters become the first 23 characters plus an ellipsis.
        if(item.getNome().length()>25)
        {
            holder.nome.setText(item.getNome().substring(0,23)+"...");
        }
        else
        {
            holder.nome.setText(item.getNome());
        }

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point tamLista = new Point();
        display.getSize(tamLista);

        // The banner is scaled to 600 by 300 pixels before it is shown.
        Picasso.with(context).load(item.getImagem()).resize(600, 300).into(holder.iv);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * posicao must be between 0 and the list size inclusive, else List.add throws.
     */
    public void add(Evento item, int posicao)
    {
        items.add(posicao, item);
        notifyItemInserted(posicao);
    }

    /**
     * Removes the first equal event; an absent one makes indexOf return -1 and remove(-1) throw.
     */
    public void remove(Evento item)
    {
        int posicao = items.indexOf(item);
        items.remove(posicao);
        notifyItemRemoved(posicao);
    }

    /**
     * Replaces the element at pos and rebinds every visible card.
     */
    public void update(int pos, Evento item)
    {
        items.set(pos, item);
        notifyDataSetChanged();
    }
}
