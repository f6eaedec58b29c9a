/*
 * Feeds a RecyclerView with comment rows, one per Conversa, all drawn from the same card layout.
 * Each bind starts a one-shot read of the author's user record, keyed by getNome, and fills the
 * row only when the reply arrives and the row still shows that message. The text is prefixed with
 * the author's @nickname. Tapping an @mention looks that nickname up among all users, stores the
 * match in the shared Referencias.convidado and opens PerfilActivityNV. The constructor keeps the
 * caller's list reference, so add, remove and update change the caller's list too.
 */
package dws.spotparty.adaptadores;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.tylersuehr.socialtextview.SocialTextView;

import dws.spotparty.R;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.interfaces.PerfilActivityNV;
import dws.spotparty.objetos.Conversa;
import dws.spotparty.objetos.Usuario;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Classe Adaptador Comentarios
 *
 */
public class AdaptadorComentarios extends RecyclerView.Adapter<AdaptadorComentarios.ViewHolder> {

    //region ------- VAR --------
    private Context context;
    /**
     * Rows are read by position, so the order of this list is the display order.
     */
    private List<Conversa> items;

    /**
     * View type codes returned by getItemViewType and switched on when inflating.
     */
    private static final int SENDER = 0;
    private static final int RECIPIENT = 1;
    private static final int SYSTEM = -1;


    //endregion

    //region ------- CONTRUCTOR --------
    public AdaptadorComentarios(List<Conversa> conversa, Context context) {
        this.items = conversa;
        this.context = context;
    }
    //endregion

    //region ------- EVENTOS DE CLICK E LONG CLICK --------
    @Override
    public int getItemViewType(int position) {

        // getNome holds the author's uid, the same value that keys the user read below. It is
        // checked against the signed-in uid before the SYSTEM check, so the current user's
        // messages are always SENDER.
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
        // All three view types inflate cartao_comentario here, so the type only affects which
        // recycling pool RecyclerView uses for the row.
        switch (viewType) {
            case SENDER:
                v = LayoutInflater.from(context).inflate(R.layout.cartao_comentario, parent, false);
                break;
            case RECIPIENT:
                v = LayoutInflater.from(context).inflate(R.layout.cartao_comentario, parent, false);
                break;
            default:
                v = LayoutInflater.from(context).inflate(R.layout.cartao_comentario, parent, false);
                break;
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Conversa item = items.get(position);

        // Filling is asynchronous: carregaItem returns at once, and the text and date appear only
        // when the user read completes.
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

                FirebaseDatabase.getInstance().getReferenceFromUrl("https://your-firebase-project.firebaseio.com/users/" + item.getNome())
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {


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

        // The user is read once per bind. A reply for a row that was rebound since is ignored.
        holder.itemView.setTag(msg);
        FirebaseDatabase.getInstance().getReferenceFromUrl("https://your-firebase-project.firebaseio.com/users/" + msg.getNome())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The tag check compares references, so only the very Conversa object set
                        // at bind time passes; an equal but distinct object does not.
                        if (holder.itemView.getTag() != msg) return;

                        // If the record is missing, user is null and the text is the message
                        // alone. Otherwise, for nickname ana and message oi,
                        // Html.fromHtml(...).toString() yields the plain string '@ana: oi',
                        // because toString keeps only the characters and drops the bold span.
                        Usuario user = dataSnapshot.getValue(Usuario.class);

                        //region ------- FAZER COM QUE "@NICK:" SEJA DESTACADO --------
                        holder.bio.setLinkText(Html.fromHtml(
                                (user != null ? "<b>@" + user.getNickname() + ":</b> " : "") +
                                        msg.getMensagem()).toString());

                        // Called for each span of the text that SocialTextView marks as a link.
                        holder.bio.setOnLinkClickListener(new SocialTextView.OnLinkClickListener() {
                            @Override
                            public void onLinkClicked(int matchedGroupIndex, String matchedText) {

                                // Spaces are stripped before the test, so ' @ana' counts as a
                                // mention; links not starting with '@' do nothing.
                                if (matchedText.replace(" ", "").startsWith("@"))

                                    //ir de encontro ao nick
                                    FirebaseDatabase.getInstance().getReferenceFromUrl("https://your-firebase-project.firebaseio.com/users/")
                                            .orderByChild("nickname")
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    // Reads every user ordered by nickname and compares
                                                    // each one in full on the client. For '@ana ' the
                                                    // target is 'ana'. Each user with exactly that
                                                    // nickname sets Referencias.convidado and starts
                                                    // PerfilActivityNV, so duplicate nicknames open one
                                                    // profile each.
                                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                                        Usuario user = ds.getValue(Usuario.class);
                                                        if (user.getNickname().equals(matchedText.replace("@", "").replace(" ", ""))) {

                                                            // The Intent below carries no extras; the chosen
                                                            // user is passed only through this static field, so
                                                            // it must be set before startActivity.
                                                            Referencias.convidado = user;

                                                            Intent i = new Intent(context, PerfilActivityNV.class);
                                                            context.startActivity(i);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            });
                            }
                        });
                        //endregion

                        //region ------- STATUS --------
                        long data_long = Long.parseLong(msg.getCodigo());
                        // getCodigo is read as seconds since the epoch; multiplying by 1000 gives
                        // the milliseconds Date expects, e.g. 1500000000 becomes 1500000000000.
                        data_long = data_long * 1000;
                        Date data = new Date(data_long);

                        holder.status.setVisibility(View.VISIBLE);
                        // Uses the default locale's default date-time style and the default time
                        // zone.
                        holder.status.setText(DateFormat.getDateTimeInstance().format(data));
                        //endregion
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
     * location must lie between 0 and size inclusive; only the inserted row is notified and bound.
     */
    public void add(Conversa item, int location) {
        items.add(location, item);
        notifyItemInserted(location);
    }

    public void remove(Conversa item) {

        // position is an int, so items.remove(position) removes by index. The item must be
        // present, because indexOf gives -1 otherwise.
        int position = items.indexOf(item);
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void update(int position, Conversa item) {
        // notifyDataSetChanged rebinds every visible row, so each of those rows repeats its user
        // read.
        items.set(position, item);
        notifyDataSetChanged();
    }



    //endregion

    //region ------- VIEW HOLDER --------
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView status;
        SocialTextView bio;

        ViewHolder(View v) {
            super(v);

            bio = (SocialTextView) v.findViewById(R.id.bio);
            status = (TextView) v.findViewById(R.id.status);

        }
    }
    //endregion
}
