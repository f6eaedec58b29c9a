/*
 * Lists selectable activities with how many people are in each, and highlights in green the row
 * matching the signed-in user's current status. Tapping a row moves the user to that activity
 * through three requests that are started together without waiting on each other. One reads the
 * user once and decrements the "pessoas" count of the seletor entry whose activity equals the
 * user's status. Another increments the count of the entry whose code matches the tapped item. The
 * third writes the new status and, when that write completes, triggers a back press on the
 * context. Counts are decimal strings changed only inside transactions.
 */
package dws.spotparty.adaptadores;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import dws.spotparty.R;
import dws.spotparty.assistentes.DWS;
import dws.spotparty.objetos.Seletor;
import dws.spotparty.objetos.Usuario;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Each row holds a live listener on the signed-in user's node so its highlight follows status
 * changes.
 */
public class AdaptadorSeletor extends RecyclerView.Adapter<AdaptadorSeletor.ViewHolder> {

    /**
     * Held by reference; add, remove and update modify the caller's list directly.
     */
    private List<Seletor> items;
    /**
     * Must be an AppCompatActivity, because a completed status write casts it to call
     * onBackPressed.
     */
    private Context context;

    /**
     * Construtor default
     *
     * @param items   - lista
     * @param context - contexto onde a lista será programada
     */
    public AdaptadorSeletor(List<Seletor> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public AdaptadorSeletor.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView attaches the row itself, hence attachToRoot false.
        View view = LayoutInflater.from(context).inflate(R.layout.cartao_seletor, parent, false);
        return new AdaptadorSeletor.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdaptadorSeletor.ViewHolder holder, int position) {
        // final so the click listener below can read the tapped item's code and activity.
        final Seletor item = items.get(position);
        //atribui valores aos campos de seus respectivos cartões selecionados
        carregaItem(holder, item);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getSize(new Point());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requireNonNull throws NullPointerException when no user is signed in, so a tap
                // requires a signed-in user.
                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-banco.example/users/" + Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid());
                // The tapped item's code is captured here for the increment scan.
                final String enviado = item.getCodigo();
                databaseReference.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        final Usuario usuario = dataSnapshot.getValue(Usuario.class);
                        final DatabaseReference sele = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-banco.example/seletor/");
                        sele.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                for (final DataSnapshot obj : dataSnapshot.getChildren()) {
                                    Seletor seletor = obj.getValue(Seletor.class);
                                    // The user's old status is matched by activity name, while the
                                    // increment scan matches by code.
                                    if (seletor.getAtividade().equals(usuario.getStatus())) {
                                        //decrementa o contador da atividade atual do usuário.
                                        DatabaseReference f = sele.child(Objects.requireNonNull(obj.getKey()));
                                        // runTransaction reruns doTransaction with the fresh
                                        // server value when another client changed the count
                                        // meanwhile, so concurrent moves are not lost.
                                        f.child("pessoas").runTransaction(new Transaction.Handler() {
                                            @Override
                                            public Transaction.Result doTransaction(MutableData mutableData) {
                                                // Counts are stored as decimal strings. A count of "0" is
                                                // left as "0", so it never goes below zero. For
                                                // example, "3" becomes "2". A value that is not a number
                                                // throws NumberFormatException.
                                                String atual = mutableData.getValue(String.class);
                                                if (atual == null || atual.equals("0")) {
                                                    return Transaction.success(mutableData);
                                                }
                                                mutableData.setValue(String.valueOf(Integer.valueOf(atual) - 1));
                                                return Transaction.success(mutableData);
                                            }

                                            @Override
                                            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                                            }
                                        });
                                        // The break means only the first entry with a matching
                                        // activity name is decremented.
                                        break;
                                    }
                                }
                                // Detaching the listener inside its own callback makes
                                // this scan run once, match or not. Without it, the
                                // write above would trigger the scan again and decrement
                                // repeatedly.
                                sele.removeEventListener(this);
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });

                        //remove o listener para consumir os dados do usuário apenas uma vez
                        databaseReference.removeEventListener(this);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // caso ocorra alguma falha de consumo do banco
                    }
                });

                // This scan is independent of the decrement above and may finish before or after
                // it.
                final DatabaseReference sele = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-banco.example/seletor/");
                sele.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        for (final DataSnapshot obj : dataSnapshot.getChildren()) {
                            DWS.getDados(obj.toString());
                            Seletor seletor = obj.getValue(Seletor.class);
                            // Matched by code, so two entries that share an activity name are
                            // still told apart.
                            if (seletor.getCodigo().equals(enviado)) {
                                //incrementa o contador da atividade escolhida.
                                DatabaseReference f = sele.child(Objects.requireNonNull(obj.getKey()));
                                f.child("pessoas").runTransaction(new Transaction.Handler() {
                                    @Override
                                    public Transaction.Result doTransaction(MutableData mutableData) {
                                        String atual = mutableData.getValue(String.class);
                                        // A missing count is left unset. Otherwise the string is
                                        // parsed and incremented, so "5" becomes "6". A
                                        // non-numeric value throws NumberFormatException.
                                        if (atual == null) {
                                            return Transaction.success(mutableData);
                                        }
                                        mutableData.setValue(String.valueOf(Integer.valueOf(atual) + 1));
                                        return Transaction.success(mutableData);
                                    }

                                    @Override
                                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                                    }
                                });
                                // The listener is removed in the same callback that started the
                                // transaction, so the transaction's own write does not run this
                                // scan and increment again.
                                sele.removeEventListener(this);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });

                // updateChildren writes only the status field, leaving the user's other fields
                // untouched.
                Map<String, Object> inv = new HashMap<>();
                inv.put("status", item.getAtividade());
                databaseReference.updateChildren(inv).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        ((AppCompatActivity) context).onBackPressed();
                    }
                });
            }
        });

    }

    /**
     * Método para atribuir os valores do item nos campos criados.
     * Nele são consumidos os dados do usuário logado para destacar a atividade atual dele.
     *
     * @param holder - linha
     * @param item   - valor do item a ser atribuído
     */
    private void carregaItem(final ViewHolder holder, final Seletor item) {
        //inicializa a referência ao banco para consumir as informações do usuário logado.
        DatabaseReference referencia = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-banco.example/users/" + Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid());

        holder.item.setText(item.getAtividade());
        // A count of "0" shows the R.string.ninguem text, "1" shows "1 pessoa", and any other
        // value such as "12" shows "12 pessoas".
        switch (item.getPessoas()) {
            case "0":
                holder.pessoas.setText(R.string.ninguem);
                break;
            case "1":
                holder.pessoas.setText(String.format("%s pessoa", item.getPessoas()));
                break;
            default:
                holder.pessoas.setText(String.format("%s pessoas", item.getPessoas()));
                break;
        }
        holder.desc.setText(item.getDesc());
        // referencia and ouvinte are always set together, so referencia is non-null here.
        // Detaching keeps the old listener from recoloring this recycled row.
        if (holder.ouvinte != null) {
            holder.referencia.removeEventListener(holder.ouvinte);
        }
        // The color is reset before the async read so a reused row doesn't keep the previous
        // highlight while it waits.
        holder.item.setTextColor(holder.corPadrao);
        holder.referencia = referencia;
        //destaca a atividade que é o status atual do usuário logado
        holder.ouvinte = referencia.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                final Usuario usuario = dataSnapshot.getValue(Usuario.class);
                // Runs on every change to the user's node, so the green highlight moves when the
                // status changes. A missing user record makes usuario null, and this call then
                // throws.
                if (usuario.getStatus().equals(item.getAtividade())) {
                    holder.item.setTextColor(context.getResources().getColor(R.color.verde));
                } else {
                    holder.item.setTextColor(holder.corPadrao);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // caso ocorra alguma falha de consumo do banco
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * position must lie between 0 and the list size.
     */
    public void add(Seletor m, int position) {
        items.add(position, m);
        notifyItemInserted(position);
    }

    /**
     * @param m - objeto a ser deletado
     */
    public void remove(Seletor m) {
        // An item that is absent yields -1, and remove then throws IndexOutOfBoundsException.
        int position = items.indexOf(m);
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * @param position - posição a ser atualizada
     * @param m        - novo objeto
     */
    public void update(int position, Seletor m) {
        // Replaces one element in place; the size is unchanged.
        items.set(position, m);
        // This rebinds every visible row, and each rebind replaces the row's user listener through
        // carregaItem.
        notifyDataSetChanged();
    }

    /**
     * Keeps the row's views, its original text color, and the user listener that is live for it.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView item;
        TextView pessoas;
        TextView desc;
        /**
         * The layout's original text color, used to clear the highlight when the status no longer
         * matches.
         */
        ColorStateList corPadrao;
        DatabaseReference referencia;
        ValueEventListener ouvinte;

        ViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            // Must run after item is looked up, since the default colors come from that view.
            corPadrao = item.getTextColors();
            desc = itemView.findViewById(R.id.descricao);
            pessoas = itemView.findViewById(R.id.pessoas);
        }
    }
}
