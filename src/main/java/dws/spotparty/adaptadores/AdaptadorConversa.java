/*
 * Feeds a chat RecyclerView with one row per Conversa. It picks a sent, received or system card by
 * comparing the message's getNome with the signed-in uid and the literal "SYSTEM". Each bind fills
 * its row asynchronously: a one-shot read of the author's user record supplies the name, and then
 * the message, short date and time are set. Inside that callback the row checks its neighbours in
 * items to group consecutive messages from one author, hiding the name header within a run. It
 * shows the date only when the next message has a different short date. Tapping a row reads the
 * author again, stores that user in the shared Referencias.convidado and opens PerfilActivityNV.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import dws.spotparty.R;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.interfaces.PerfilActivityNV;
import dws.spotparty.objetos.Conversa;
import dws.spotparty.objetos.Usuario;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Classe Adapatador Conversa
 *
 */
public class AdaptadorConversa extends RecyclerView.Adapter<AdaptadorConversa.ViewHolder> {

    //region ------- VAR --------
    private Context context;
    /**
     * This is the caller's own list. Grouping and the date check read neighbours by index, so its
     * order decides which messages count as consecutive.
     */
    private List<Conversa> items;

    private static final int SENDER = 0;
    private static final int RECIPIENT = 1;
    private static final int SYSTEM = -1;

    //endregion

    //region ------- CONTRUCTOR --------
    public AdaptadorConversa(List<Conversa> conversa, Context context) {
        this.items = conversa;
        this.context = context;
    }
    //endregion

    //region ------- EVENTOS DE CLICK E LONG CLICK --------
    @Override
    public int getItemViewType(int position) {

        // The author uid is compared with the signed-in uid first, so the current user's messages
        // are always SENDER.
        if (items.get(position).getNome().equals(FirebaseAuth.getInstance().getCurrentUser().getUid()))
            return SENDER;

        else if (items.get(position).getNome().equals("SYSTEM")) { //TODO - CORRIGIR PUXAR DA REFERENCIAS
            return SYSTEM;
        }
        else return RECIPIENT;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        View v;
        // Each view type has its own layout; any other type falls back to the received card.
        switch (viewType) {
            case SENDER:
                v = LayoutInflater.from(context).inflate(R.layout.cartao_conversa_envia, parent, false);
                break;
            case RECIPIENT:
                v = LayoutInflater.from(context).inflate(R.layout.cartao_conversa_recebe, parent, false);
                break;
            case SYSTEM:
                v = LayoutInflater.from(context).inflate(R.layout.cartao_conversa_sistema, parent, false);
                break;
            default:
                v = LayoutInflater.from(context).inflate(R.layout.cartao_conversa_recebe, parent, false);
                break;
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Conversa item = items.get(position);

        // carregaItem returns at once; the name, text, date and grouping are applied only when the
        // user read replies.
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

                // The author's record is read again on every tap instead of reusing the one loaded
                // at bind time.
                FirebaseDatabase.getInstance().getReferenceFromUrl("https://your-firebase-project.firebaseio.com/users/" + item.getNome())
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {


                                // Set before startActivity. The listener reads that user once,
                                // so the profile opens once per tap.
                                Referencias.convidado = dataSnapshot.getValue(Usuario.class);
                                Intent i = new Intent(context, PerfilActivityNV.class);
                                context.startActivity(i);


                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void carregaItem(final ViewHolder holder, final Conversa msg) {

        // The listener added below reads that user once; a reply for a holder since bound to
        // another message is ignored.
        DatabaseReference urlref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://your-firebase-project.firebaseio.com/users/" + msg.getNome());
        holder.itemView.setTag(msg);

        // Clears the shared static id_mensagem_anterior on every bind, before the read is even
        // started.
        Referencias.id_mensagem_anterior = "";
        urlref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (holder.itemView.getTag() != msg)
                            return;

                        Usuario user = dataSnapshot.getValue(Usuario.class);

                        // A missing user record leaves the name empty. A first name with spaces
                        // shows only its first two words, e.g. 'Ana Maria Silva' shows 'Ana
                        // Maria'.
                        if (user == null)
                            holder.nome.setText("");
                        else if (user.getFirstName().contains(" "))
                            holder.nome.setText(user.getFirstName().split(" ")[0] + " " + user.getFirstName().split(" ")[1]);
                        else
                           holder.nome.setText(user.getFirstName());

                        holder.bio.setText(msg.getMensagem());

                        //region ------- STATUS --------
                        long data_long = Long.parseLong(msg.getCodigo());
                        // Seconds are turned into milliseconds for Date, e.g. 1500000000 becomes
                        // 1500000000000.
                        data_long = data_long * 1000;
                        Date data = new Date(data_long);

                        // Status is made visible here, hidden again before the switch, and set
                        // last by the getStatus check, so only that final setting counts.
                        holder.status.setVisibility(View.VISIBLE);


                        // Placeholders shown when formatting fails.
                        String final_data = "--/--/----";
                        String final_hora = "--:--";
                        try {
                            // Uses the default locale's short date and short time (hours and
                            // minutes) formats.
                            final_data = DateFormat.getDateInstance(DateFormat.SHORT).format(data);
                            final_hora = DateFormat.getTimeInstance(DateFormat.SHORT).format(data);
                        }
                        catch (Exception e){
                            //TODO - ERROR
                        }
                        holder.status.setText(final_data);
                        holder.hora.setText(final_hora);

                        //endregion

                        //region ------- ver se a proxima mensagem é do mesmo user para n mostrar o nome --------
                        // 0 = primeira, 1 = continuada, 2 = ultima, 3 = unica
                        int tipo_conversa = 0;

                        // Finds the message by getCodigo and classifies it by the authors of the
                        // items just before and after it. If several items share that codigo, the
                        // last match wins. The checks run in order and a later one overwrites an
                        // earlier one: same author before and after gives 1, only after gives 0,
                        // only before gives 2, and neither gives 3.
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).getCodigo().equals(msg.getCodigo())) {
                                // An index past either end of the list throws, and the catch then
                                // forces this block's own value, so at the list edges the later
                                // blocks decide the result.
                                try {
                                    if (
                                        !items.get(i - 1).getNome().equals(msg.getNome()) && //primeira
                                        items.get(i + 1).getNome().equals(msg.getNome()) //primeira
                                    )
                                        tipo_conversa = 0;

                                } catch (Exception e) {
                                    tipo_conversa = 0;
                                }
                                try {
                                    if (
                                        items.get(i - 1).getNome().equals(msg.getNome()) && //continuaçao
                                        items.get(i + 1).getNome().equals(msg.getNome()) //continuaçao
                                    )
                                        tipo_conversa = 1;

                                } catch (Exception e) {
                                    tipo_conversa = 1;
                                }
                                try {
                                    if (
                                        items.get(i - 1).getNome().equals(msg.getNome()) && //ultima
                                        !items.get(i + 1).getNome().equals(msg.getNome()) //ultima
                                    )
                                        tipo_conversa = 2;

                                } catch (Exception e) {
                                    tipo_conversa = 2;
                                }
                                // With a same-author neighbour, continue keeps the value set
                                // above; otherwise, or when a lookup throws, the message becomes
                                // 3. For the first item, get(i - 1) throws in every block, so it
                                // ends as 3. For a last item whose previous message shares its
                                // author, the third block gives 2, and the || short-circuits to
                                // continue, which keeps it.
                                try {
                                    if (
                                        items.get(i - 1).getNome().equals(msg.getNome()) ||
                                        items.get(i + 1).getNome().equals(msg.getNome())
                                    )
                                        continue;

                                } catch (Exception e) {
                                }
                                //unica
                                tipo_conversa = 3;
                            }
                        }

                        // Status is hidden before the switch. Cases 2 and 3 show it again, but the
                        // getStatus check after the switch decides it last.
                        holder.status.setVisibility(View.GONE);

                        // 0 starts a run and 3 stands alone, so both show the name header and
                        // separator; 1 and 2 sit inside a run and hide them.
                        switch (tipo_conversa) {
                            //region - quando é uma primeira msg
                            case 0:
                                holder.nomeuser.setVisibility(View.VISIBLE);
                                holder.separador.setVisibility(View.VISIBLE);
                                break;
                            //endregion

                            //region - quando é uma mensagem do meio
                            case 1:
                                holder.nomeuser.setVisibility(View.GONE);
                                holder.separador.setVisibility(View.GONE);
                                break;
                            //endregion

                            //region - quando é uma ultima
                            case 2:
                                holder.nomeuser.setVisibility(View.GONE);
                                holder.separador.setVisibility(View.GONE);

                                holder.status.setVisibility(View.VISIBLE);
                                break;
                            //endregion

                            //region - quando é uma unica msg
                            case 3:
                                holder.nomeuser.setVisibility(View.VISIBLE);
                                holder.separador.setVisibility(View.VISIBLE);
                                holder.status.setVisibility(View.VISIBLE);
                                break;
                            //endregion

                            //region -- FALLBACK --
                            default:
                                holder.nomeuser.setVisibility(View.GONE);
                                holder.separador.setVisibility(View.VISIBLE);
                                break;
                            //endregion
                        }

                        //region - data - hora
                        if (getStatus(msg))
                            holder.status.setVisibility(View.VISIBLE);
                        else
                            holder.status.setVisibility(View.GONE);
                        //endregion

                        //region - se for id do user pôr GONE
                        if (msg.getNome().equals(FirebaseAuth.getInstance().getCurrentUser().getUid()))
                            holder.nomeuser.setVisibility(View.GONE);
                        //endregion

                        //endregion

                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }

    /**
     * Returns true when the message after msg_atual has a different short date, so the date shows
     * once at the end of each day's run. The next item is found by equals. If msg_atual is the
     * last item, get(p + 1) throws and the result is false, as it is for any parse or format
     * failure. Example: 23:50 one day and 00:10 the next format to different dates, giving true.
     */
    private boolean getStatus(Conversa msg_atual) {

        boolean ver;

        try {
            long data_long_atual = Long.parseLong(msg_atual.getCodigo());
            data_long_atual = data_long_atual * 1000;

            // Stays a fresh Conversa only when no item equals msg_atual.
            Conversa proxima = new Conversa();

            int p = 0;
            for (Conversa c : items) {
                if (c.equals(msg_atual)) {
                    proxima = items.get(p + 1);
                    break;
                }
                p++;
            }

            long data_long_proxima = Long.parseLong(proxima.getCodigo());
            data_long_proxima = data_long_proxima * 1000;

            Date data_atual = new Date(data_long_atual);
            Date data_proxima = new Date(data_long_proxima);

            // Both dates use the default locale's short format and the default time zone, so equal
            // strings mean the same calendar day there.
            String final_data_atual = DateFormat.getDateInstance(DateFormat.SHORT).format(data_atual);
            String final_data_proxima = DateFormat.getDateInstance(DateFormat.SHORT).format(data_proxima);

            // Compares only the date, so two times on the same day count as equal.
            ver = final_data_atual.equals(final_data_proxima);
        }
        catch (Exception e){
            return false;
        }

        // Inverted, so true means the day changes after this message.
        return !ver;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * location ranges from 0 to size; only the inserted row is notified and bound.
     */
    public void add(Conversa item, int location) {
        items.add(location, item);
        notifyItemInserted(location);
    }

    public void remove(Conversa item) {
        // Each match found by equals is removed through remove(Object), which drops the first
        // equal element, and position p is notified.
        for (int p = 0; p < items.size(); p++) {
            if (items.get(p).equals(item)) {
                items.remove(item);
                notifyItemRemoved(p);
            }
        }
    }

    public void update(int position, Conversa item) {
        // notifyDataSetChanged rebinds every row, so each row recomputes its grouping and date
        // visibility from its new neighbours.
        items.set(position, item);
        notifyDataSetChanged();
    }



    //endregion

    //region ------- VIEW HOLDER --------
    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * nome shows the author's name inside the nomeuser header; status shows the short date and
         * hora the short time.
         */
        TextView nome, status, hora;
        EmojiconTextView bio;
        /**
         * nomeuser and separador are hidden for messages inside a run from one author.
         */
        RelativeLayout nomeuser, separador;

        ViewHolder(View v) {
            super(v);

            nome = v.findViewById(R.id.nome);
            bio = v.findViewById(R.id.bio);
            nomeuser = v.findViewById(R.id.nomeuser);
            status = v.findViewById(R.id.status);
            hora = v.findViewById(R.id.hora);
            separador = v.findViewById(R.id.separador);



        }
    }
    //endregion
}
