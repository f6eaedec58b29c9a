/*
 * Shows events as cards with an image, a shortened name, day and month, the price of the current
 * lot and the organiser's nickname. Price and nickname come from carregaItem, which for
 * non-promoted events starts a one-time read of the organiser under users/<uid>. That read fills
 * the card later, but only if the holder still shows the same event. Tapping a non-promoted event
 * stores it in Referencias.item_evento and opens EventoActivity unless the signed-in user owns it;
 * tapping a promoted one only relabels the card and shows a Snackbar.
 */
package dws.spotparty.adaptadores;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.tylersuehr.socialtextview.SocialTextView;

import dws.spotparty.R;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.assistentes.VerificaData;
import dws.spotparty.interfaces.EventoActivity;
import dws.spotparty.interfaces.PerfilActivityNV;
import dws.spotparty.objetos.Evento;
import dws.spotparty.objetos.Usuario;

import java.util.List;

public class AdaptadorEventos extends RecyclerView.Adapter<AdaptadorEventos.ViewHolder> {
    private List<Evento> items;
    private Context context;

    public AdaptadorEventos(List<Evento> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public AdaptadorEventos.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.cartao_eventos_nv, viewgroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AdaptadorEventos.ViewHolder holder, int position) {
        final Evento item = items.get(position);
        carregaItem(holder, item);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Loads the event's image URL with Picasso, resized to 400x250 pixels, into the card's
        // item_image view.
        Picasso.with(context).load(item.getImagem()).resize(400, 250).into(holder.iv);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is looked up again at click time by the holder's layout position rather
                // than taken from the bind.
                if (!items.get(holder.getLayoutPosition()).getClasse().equals("promovido")){
                    // This static field is set on every non-promoted tap, even when the event
                    // belongs to the current user and no activity opens.
                    Referencias.item_evento = items.get(holder.getLayoutPosition());

                    if (!Referencias.item_evento.getUid().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        Intent intent = new Intent(context, EventoActivity.class);
                        // Both "id" and "codigo" carry the event code; "evento" is false.
                        intent.putExtra("id", item.getCodigo());
                        intent.putExtra("evento",false);
                        intent.putExtra("codigo", item.getCodigo());
                        context.startActivity(intent);
                    }
                }else{
                    // Repeats the promoted look that carregaItem applies: the price is hidden and
                    // the name gets a PROMOVIDO suffix.
                    holder.preco.setVisibility(View.GONE);
                    holder.nomeProdutor.setText(String.format("%s(PROMOVIDO)", item.getNome()));
                    Snackbar.make(view, "Este evento é promovido", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void carregaItem(ViewHolder holder, Evento item) {
        // pegando primeira parte do nome
        if (item.getNome().length() > 25){
            // Names over 25 characters keep their first 23 plus "...", so a 30-character name
            // shows as 26 characters; names of 25 or fewer are shown whole.
            holder.nome.setText(item.getNome().substring(0,23) + "...");
        }else{
            holder.nome.setText(item.getNome());
        }
        // The day is the first "/" part of the date; the month text is whatever VerificaData.mes
        // returns for the whole date string.
        String[] data = item.getData().split("/");
        holder.dia.setText(data[0]);
        holder.mes.setText(VerificaData.mes(item.getData()));
        boolean primeiraVez = false;
        String[] datas = new String[0];
        // Lot dates are "*"-separated. If reading them throws, for instance on a null dataLote,
        // the event's own date becomes the single lot.
        try {
            datas = item.getDataLote().split("\\*");
        }catch (Exception e){
            datas = new String[]{item.getData()};
        }
        // 1-based index of the first lot date that VerificaData.verificaData accepts. For "a*b*c"
        // where only "c" passes, linhaAtiva is 3 and precos[2] is used. preco needs at least that
        // many "*"-separated entries. If no date passes, the price text is left empty.
        holder.preco.setText("");
        int linhaAtiva = 1;
        for (String s : datas) {
            // primeiraVez ends the loop after the first accepted date, so at most one price is
            // written.
            if (primeiraVez) break;
            if (!VerificaData.verificaData(s)) {
                linhaAtiva++;
            } else {
                primeiraVez = true;
                String[] precos = item.getPreco().split("\\*");
                // Prices "0" and "0,00" show "Gratuito"; any other price shows its text followed
                // by "R$", e.g. "25,00" gives "25,00R$".
                if (precos[(linhaAtiva - 1)].equals("0") || precos[(linhaAtiva - 1)].equals("0,00")) {
                    holder.preco.setText("Gratuito");
                } else {
                    holder.preco.setText(String.format("%s" + "R$", precos[linhaAtiva - 1]));
                }
            }
        }
        if (item.getClasse().equals("local") || item.getClasse().equals("promovido")) {
            data = item.getData().split("/");
        }
        // Both branches set preco visibility and the organiser label, because recycled holders
        // keep the previous event's state. Promoted events make no Firebase read.
        if (!item.getClasse().equals("promovido")) {
            holder.preco.setVisibility(View.VISIBLE);
            carregaProdutor(holder, item);
        } else {
            holder.preco.setVisibility(View.GONE);
            holder.nomeProdutor.setText(String.format("%s (PROMOVIDO)", item.getNome()));
        }

    }

    /**
     * Reads users/<uid> of the event's owner once and shows the nickname as an "@" link, unless
     * the holder has meanwhile been bound to another event.
     */
    private void carregaProdutor(final AdaptadorEventos.ViewHolder holder, final Evento item) {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        DatabaseReference ref = db.getReferenceFromUrl("https://your-project-id.firebaseio.com/users/" + item.getUid());
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int pos = holder.getAdapterPosition();
                // This is a reference comparison. The holder is stale if it now has no position or
                // holds a different Evento object, and writing then would put one event's
                // organiser on another event's card.
                if (pos == RecyclerView.NO_POSITION || items.get(pos) != item) return;
                final Usuario usuario = dataSnapshot.getValue(Usuario.class);
                // A missing users/<uid> node yields null and leaves the label as it was.
                if (usuario == null) return;
                holder.nomeProdutor.setLinkText("@" + usuario.getNickname());
                // A tap on the nickname link looks the user up again by nickname and opens that
                // profile.
                holder.nomeProdutor.setOnLinkClickListener(new SocialTextView.OnLinkClickListener() {
                    @Override
                    public void onLinkClicked(int posicao, String texto) {
                        // if the link clicked is a mention ("@")
                        if(texto.replace(" ","").startsWith("@")){
                            FirebaseDatabase db = FirebaseDatabase.getInstance();
                            DatabaseReference refAmigos = db.getReferenceFromUrl("https://your-project-id.firebaseio.com/users/");

                            // Reads the whole users node once, ordered by nickname, and compares
                            // every child's nickname with the tapped text minus "@" and spaces.
                            // Each exact match sets Referencias.convidado and starts
                            // PerfilActivityNV, and the loop does not stop at the first match.
                            refAmigos.orderByChild("nickname").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                        Usuario usuario = snapshot.getValue(Usuario.class);
                                        if (usuario.getNickname().equals(texto.replace("@", "").replace(" ",""))){
                                            Referencias.convidado = usuario;
                                            Intent intent = new Intent(context, PerfilActivityNV.class);
                                            context.startActivity(intent);

                                        }
                                    }

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                    }
                });
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * position must lie in 0..size, or List.add throws before notifying.
     */
    public void add(Evento item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * An absent item gives index -1, and remove(-1) throws IndexOutOfBoundsException.
     */
    public void remove(Evento item) {
        int position = items.indexOf(item);
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * notifyDataSetChanged rebinds every row, which also restarts the organiser read for each
     * non-promoted event.
     */
    public void update(int i, Evento item){
        items.set(i, item);
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nome, preco, endereco, dia, mes;
        ImageView iv;
        SocialTextView nomeProdutor;
        ViewHolder(View itemView) {
            super(itemView);
            // nomeProdutor is bound to R.id.nome and holds the organiser link, while the event
            // name goes to item_nome.
            nomeProdutor = (SocialTextView) itemView.findViewById(R.id.nome);
            nome = (TextView) itemView.findViewById(R.id.item_nome);
            preco = (TextView) itemView.findViewById(R.id.item_preco);
            endereco = (TextView) itemView.findViewById(R.id.item_end);
            iv = (ImageView) itemView.findViewById(R.id.item_image);
            dia = (TextView) itemView.findViewById(R.id.dia);
            mes = (TextView) itemView.findViewById(R.id.mes);
        }
    }

}
