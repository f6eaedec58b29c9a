/*
 * Binds each local event to a card showing its name, address, type icon, picture, people count and
 * like/dislike bars, and wires the card's taps to Firebase Realtime Database reads and writes.
 * onBindViewHolder calls carregaItem to fill the views and then sets the click handlers. The
 * picture opens the event owner's profile. The card opens the event's group when the signed-in
 * user is listed in gruposUsers, and the event screen otherwise. carregaItem also keeps a live
 * listener on the user's rating entry, and through incrementa it updates counters in transactions
 * when the user likes or dislikes. Other screens receive data both through intent extras and
 * through static fields on Referencias.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import dws.spotparty.R;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.interfaces.EventoLocalActivity;
import dws.spotparty.interfaces.GrupoActivity;
import dws.spotparty.interfaces.PerfilActivityNV;
import dws.spotparty.objetos.EventoLocal;
import dws.spotparty.objetos.Grupo;
import dws.spotparty.objetos.Usuario;
import dws.spotparty.objetos.UsuarioGrupo;

import java.util.List;

public class AdaptadorEventosLocais  extends RecyclerView.Adapter<AdaptadorEventosLocais.ViewHolder>
{
     private Context context;
     /**
      * The list given to the constructor is kept, not copied; add, remove and update change it in
      * place and notify the RecyclerView, so the caller's list changes too.
      */
     private List<EventoLocal> items;

    /**
     * Besides the card's views, each holder keeps the rating reference and listener it attached
     * during its last bind, so the next bind of a recycled holder can detach them first.
     */
    static class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView nomeEventoLocal, numeroPessoas, avaliacao, enderecoEvento;
        CircleImageView imgMapa;
        ImageView tipoEventoLocal, imageDeslike, imageLike;
        RelativeLayout like, deslike;
        DatabaseReference refAvaliacao;
        ValueEventListener ouvinteAvaliacao;

        ViewHolder(View view)
        {
            super(view);
            nomeEventoLocal = view.findViewById(R.id.nomeEvento);
            numeroPessoas =  view.findViewById(R.id.numeroPessoas);
            tipoEventoLocal =  view.findViewById(R.id.tipoEvento);
            like =  view.findViewById(R.id.like);
            deslike =  view.findViewById(R.id.deslike);
            imageLike =  view.findViewById(R.id.imageLike);
            imageDeslike =  view.findViewById(R.id.imageDeslike);
            avaliacao =  view.findViewById(R.id.avaliacao);
            enderecoEvento =  view.findViewById(R.id.endEvento);
            imgMapa =  view.findViewById(R.id.imgMapa);
        }
    }

    public AdaptadorEventosLocais(List<EventoLocal> items, Context context)
    {
        this.items = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.cartao_eventos_locais_nv, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdaptadorEventosLocais.ViewHolder holder, final int position)
    {
        // Captured by the click handlers below, so a tap acts on the event that was bound here.
        final EventoLocal item = items.get(position);

        carregaItem(holder, item);

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point tamLista = new Point();
        display.getSize(tamLista);

        holder.imgMapa.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {


                                // Reads users/<event uid> once and stores the result in the shared
                                // Referencias.convidado, and only then starts the profile screen,
                                // so the field is set before that activity is created.
                                FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_FIREBASE_PROJECT.firebaseio.com/users/"+item.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot)
                                    {
                                        Referencias.convidado = dataSnapshot.getValue(Usuario.class);
                                        Intent intent = new Intent(context, PerfilActivityNV.class);
                                        context.startActivity(intent);
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError)
                                    {
                                    }
                                });

                            }
                        }
                );


        holder.enderecoEvento.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {

                            }
                        }
                );

        //Entrar no evento
        holder.itemView.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // One read of gruposUsers/<event code>: if any child's uid matches
                                // the signed-in user the group screen opens, otherwise the event
                                // screen does.
                                FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_FIREBASE_PROJECT.firebaseio.com/gruposUsers/"+item.getCodigo()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot)
                                    {

                                        boolean existe = false;

                                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                            UsuarioGrupo usuarioGrupo = ds.getValue(UsuarioGrupo.class);

                                            // Needs a signed-in user, since getCurrentUser() is
                                            // dereferenced; the loop stops at the first matching
                                            // entry.
                                            if(usuarioGrupo.getUid().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                                                existe = true;
                                                break;
                                            }

                                        }

                                        if(existe){
                                            FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_FIREBASE_PROJECT.firebaseio.com/grupos/"+item.getCodigo()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot)
                                                {
                                                    // When grupos/<code> has no data, getValue returns
                                                    // null and the first setter throws, which lands in
                                                    // the catch and shows the toast instead of opening
                                                    // the group.
                                                    try {

                                                        Grupo grupo = dataSnapshot.getValue(Grupo.class);
                                                        grupo.setDescricao(item.getEnd());
                                                        grupo.setNome(item.getNome());
                                                        grupo.setImagem(item.getImagem());
                                                        Intent intent = new Intent(context, GrupoActivity.class);
                                                        // Only the code and uid travel in the intent; the
                                                        // group object itself is not passed.
                                                        intent.putExtra("codigo", grupo.getCodigo());
                                                        intent.putExtra("uid", grupo.getUid());
                                                        context.startActivity(intent);
                                                    }catch (Exception e){
                                                        Toast.makeText(context, "O gurpo desse evento foi deletado.", Toast.LENGTH_SHORT).show();
                                                    }

                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError)
                                                {
                                                }
                                            });

                                        }else{
                                            // The event screen gets the whole item through
                                            // Referencias.eventoLocal and its code as an extra.
                                            Referencias.eventoLocal = item;
                                            Intent intent = new Intent(context, EventoLocalActivity.class);
                                            intent.putExtra("codigo", item.getCodigo());
                                            context.startActivity(intent);
                                        }

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError)
                                    {
                                    }
                                });

                            }
                        }
                );
    }

    @SuppressLint("SetTextI18n")
    private void carregaItem(AdaptadorEventosLocais.ViewHolder holder, final EventoLocal item)
    {
        // Names over 25 characters are cut to 23 plus an ellipsis, so a 30-character name is shown
        // as 26 characters.
        if(item.getNome().length() > 25){
            holder.nomeEventoLocal.setText(item.getNome().substring(0, 23)+"...");
        }else{
            holder.nomeEventoLocal.setText(item.getNome());
        }

        // An empty image string skips loading; a null one would throw at equals.
        if(!item.getImagem().equals("")){
            Picasso.with(context).load(item.getImagem()).resize(200, 200).into(holder.imgMapa);
        }

        // Addresses over 30 characters keep 30 characters and gain an ellipsis, so the shown text
        // is at most 33 characters.
        if(item.getEnd().length() > 30){
            holder.enderecoEvento.setText(item.getEnd().substring(0, 30)+"...");
        }else{
            holder.enderecoEvento.setText(item.getEnd());
        }

        // Only these four types set an icon; any other value leaves the ImageView's current
        // drawable in place, and a null type throws in the switch.
        switch(item.getTipo())
        {
            case "MUSICA":
                holder.tipoEventoLocal.setImageDrawable(context.getDrawable(R.drawable.ic_musica_cria_evento));
                break;

            case "BEBIDAS":
                holder.tipoEventoLocal.setImageDrawable(context.getDrawable(R.drawable.ic_copo));
                break;

            case "COMIDAS":
                holder.tipoEventoLocal.setImageDrawable(context.getDrawable(R.drawable.ic_comer_cria_evento));
                break;

            case "GAMES":
                holder.tipoEventoLocal.setImageDrawable(context.getDrawable(R.drawable.ic_games_cria_evento));
                break;
        }

        // Rating entries live under avaliacoes/<user uid>/<event code>; this root is shared by the
        // listener and both click handlers below.
        final DatabaseReference avaliacoes = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_FIREBASE_PROJECT.firebaseio.com/avaliacoes/");


        // An existing avaliacoes/<uid>/<codigo> entry means this user already rated the event, so
        // both rating buttons are hidden; otherwise both are shown.
        if(holder.refAvaliacao != null){
            // Detaching the listener of the previously bound event stops that event's updates from
            // toggling this recycled card's buttons.
            holder.refAvaliacao.removeEventListener(holder.ouvinteAvaliacao);
        }
        holder.refAvaliacao = avaliacoes.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(item.getCodigo());
        // A persistent listener fires once with the current value and again on every change, so
        // the write made by a like or dislike below hides the buttons right away.
        holder.ouvinteAvaliacao = holder.refAvaliacao.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    holder.imageLike.setVisibility(View.GONE);
                    holder.imageDeslike.setVisibility(View.GONE);
                }else{
                    holder.imageLike.setVisibility(View.VISIBLE);
                    holder.imageDeslike.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        holder.imageLike.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The click animation starts, and the writes are sent without waiting for it to
                // finish.
                anim(v);
                DatabaseReference eventosLocais = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_FIREBASE_PROJECT.firebaseio.com/eventosLocais/");
                // Counters are stored as strings and incremented in a transaction from the
                // stored value, falling back to item's value. A non-numeric value throws
                // NumberFormatException. A like also counts one more person.
                incrementa(eventosLocais.child(item.getCodigo()).child("like"), item.getLike());
                incrementa(eventosLocais.child(item.getCodigo()).child("pessoas"), item.getPessoas());

                // Writing the rating entry triggers the listener above, which then hides both
                // buttons for this event.
                avaliacoes.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(item.getCodigo()).child("avaliacao").setValue("like");
            }
        });

        holder.imageDeslike.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                anim(v);
                DatabaseReference eventosLocais = FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_FIREBASE_PROJECT.firebaseio.com/eventosLocais/");
               // A dislike raises only the deslike counter, not pessoas.
               incrementa(eventosLocais.child(item.getCodigo()).child("deslike"), item.getDeslike());

                avaliacoes.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(item.getCodigo()).child("avaliacao").setValue("deslike");
            }
        });

        // Each Integer.parseInt here throws NumberFormatException if pessoas is not a whole
        // number.
        if(Integer.parseInt(item.getPessoas()) > 10 && Integer.parseInt(item.getPessoas()) < 100){
            holder.numeroPessoas.setText("0"+item.getPessoas()+"/10");
        }else if(Integer.parseInt(item.getPessoas()) >= 1000){
            holder.numeroPessoas.setText(String.valueOf(Integer.parseInt(item.getPessoas())/1000)+"K");
        }
        else{
            // Counts up to 10 and from 100 to 999 are shown as the value followed by "/10".
            holder.numeroPessoas.setText(item.getPessoas()+"/10");
        }
        // Bar widths come from the item's like and dislike strings, which must parse as integers.
        pessoasPresentes(holder, Integer.parseInt(item.getLike()), Integer.parseInt(item.getDeslike()));
    }

    /**
     * Sets each bar's width to five pixels per percentage point, so a bar spans 0 to 500 pixels.
     * With 3 likes and 1 dislike the shares are 75 and 25, giving widths 375 and 125. Integer
     * division rounds down, so 1 and 2 give 33 and 66, which sum to 99 rather than 100.
     */
    private void pessoasPresentes(AdaptadorEventosLocais.ViewHolder holder, int like, int deslike) {

        int calcular, calcular2, total;

        total = like + deslike;
        // sem avaliações, as barras ficam vazias
        calcular = total == 0 ? 0 : (like*100)/total;
        calcular2 = (calcular*100)/100;

        holder.like.getLayoutParams().width = calcular2*5;
        // requestLayout makes the new width take effect, since editing the LayoutParams alone does
        // not re-measure the view.
        holder.like.requestLayout();

        total = like + deslike;
        calcular = total == 0 ? 0 : (deslike*100)/total;
        calcular2 = (calcular*100)/100;

        holder.deslike.getLayoutParams().width = calcular2*5;
        holder.deslike.requestLayout();;
    }

    /**
     * Adds one to the string counter at ref inside a Firebase transaction. doTransaction can run
     * more than once and may first see null from the local cache, which is why atual is the
     * fallback. For example, a stored "7" becomes "8", and with nothing stored and atual "3" it
     * writes "4". If both are null, parseInt throws.
     */
    private void incrementa(DatabaseReference ref, final String atual)
    {
        ref.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData dados) {
                String valor = dados.getValue(String.class);
                dados.setValue(String.valueOf(Integer.parseInt(valor != null ? valor : atual) + 1));
                return Transaction.success(dados);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean confirmado, DataSnapshot dataSnapshot) {
            }
        });
    }

    /**
     * Plays the image_click animation on the tapped view using an InterpoladorAnimacao; both
     * rating buttons call it.
     */
    public void anim(View v)
    {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.image_click);
        //add interpolator
        InterpoladorAnimacao interpolator = new InterpoladorAnimacao(0.2, 20);
        anim.setInterpolator(interpolator);
        v.startAnimation(anim);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * posicao must be between 0 and the list size inclusive, else List.add throws.
     */
    public void add(EventoLocal item, int posicao)
    {
        items.add(posicao, item);
        notifyItemInserted(posicao);
    }

    /**
     * Removes the first equal element; if the item is absent, indexOf gives -1 and remove(-1)
     * throws IndexOutOfBoundsException.
     */
    public void remove(EventoLocal item)
    {
        int posicao = items.indexOf(item);
        items.remove(posicao);
        notifyItemRemoved(posicao);
    }

    /**
     * Replaces the element at pos and then rebinds every visible card, not just that one.
     */
    public void update(int pos, EventoLocal item)
    {
        items.set(pos, item);
        notifyDataSetChanged();
    }
}
