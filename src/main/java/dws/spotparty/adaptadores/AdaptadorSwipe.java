/*
 * Shows a list of users as swipe cards through a BaseAdapter. getView inflates or reuses the
 * cartao_swipe layout and fills in the avatar, nickname, badge, name with age and online status,
 * and a tap opens the profile screen. acaoSeguir drives each card's follow buttons from a live
 * Realtime Database listener, and keeps the reference and listener as view tags so a recycled card
 * drops the old listener before it attaches a new one. The adapter holds the caller's list itself,
 * so shuffle reorders that same list, and a signed-in Firebase user is needed.
 */
package dws.spotparty.adaptadores;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import dws.spotparty.R;
import dws.spotparty.assistentes.Badge;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.assistentes.SeguirUsuario;
import dws.spotparty.assistentes.StatusUsuario;
import dws.spotparty.interfaces.PerfilActivityNV;
import dws.spotparty.objetos.Seguidor;
import dws.spotparty.objetos.Usuario;

import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.Years;

public class AdaptadorSwipe extends BaseAdapter{

    /**
     * The users shown, one card per element; positions index straight into this list, and shuffle
     * reorders it in place.
     */
    private List<Usuario> data;
    /**
     * Used to inflate cards, read drawables, drive Picasso, load the animation and start the
     * profile activity.
     */
    private Context context;

    public AdaptadorSwipe(List<Usuario> data, Context context) {
        this.data = data;
        this.context =context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id stops matching the same user once the list is
        // shuffled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled card still shows the previous user's state, so every view below is set again
        // on each call.
        if(convertView==null){
            LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(R.layout.cartao_swipe,parent,false);
        }

        final Usuario item=data.get(position);

        ImageView imagem= (ImageView) convertView.findViewById(R.id.offer_image);
        ImageView oficial= (ImageView) convertView.findViewById(R.id.oficial);
        ProgressBar bar= (ProgressBar) convertView.findViewById(R.id.prog);
        TextView txtSemFoto= (TextView) convertView.findViewById(R.id.parece);
        TextView txtNomeIdade= (TextView) convertView.findViewById(R.id.sample_text);
        TextView txtNick= (TextView) convertView.findViewById(R.id.nick);
        TextView Srotulo= (TextView) convertView.findViewById(R.id.badge);
        TextView txtDeixar= (TextView) convertView.findViewById(R.id.deixar);
        TextView txtSeguir= (TextView) convertView.findViewById(R.id.seguir);
        TextView online= (TextView) convertView.findViewById(R.id.online);
        LinearLayout SemFoto= (LinearLayout) convertView.findViewById(R.id.semfoto);

        // Rebinds the follow buttons to this card's uid, and on a recycled card also detaches the
        // listener left by the previous user.
        acaoSeguir(txtDeixar, txtSeguir, item.getUid());

        // These avatar values count as no photo: the card shows the placeholder and a message
        // built from the first word of the first name, so "Ana Maria" gives "Ana ainda não
        // adicionou sua foto de perfil.".
        if(item.getAvatarId().equals("666")||
                item.getAvatarId().equals("666")||
                item.getAvatarId().equals("../perfil/projectavatar.svg")||
                item.getAvatarId().equals("")){
            bar.setVisibility(View.GONE);
            // Cancels any Picasso load still pending for this reused ImageView, so a previous
            // user's photo cannot land on top of the placeholder.
            Picasso.with(context).cancelRequest(imagem);
            String[] nome=item.getFirstName().split(" ");
            imagem.setImageResource(R.drawable.user);
            txtSemFoto.setText(String.format("%s ainda não adicionou sua foto de perfil.", nome[0]));

            SemFoto.setVisibility(View.VISIBLE);
        }else{
            SemFoto.setVisibility(View.GONE);
            bar.setVisibility(View.VISIBLE);
            // The photo is resized to 200x200 and center-cropped to fill the card image.
            Picasso.with(context).load(item.getAvatarId()).resize(200,200).centerCrop().into(imagem);
        }

        txtNick.setText(String.format("@%s", item.getNickname()));

        // Both badge views are shown first because a recycled card may have had them hidden, and
        // the switch hides them again for empty or unknown values.
        oficial.setVisibility(View.VISIBLE);
        Srotulo.setVisibility(View.VISIBLE);

        // getSocial must not return null, because a switch on a null String throws
        // NullPointerException.
        switch (item.getSocial()) {
            case "1": {
                oficial.setBackground(context.getResources().getDrawable(R.drawable._4_cantos_redondos_r50_azul));
                oficial.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_certo));
                oficial.setPadding(5, 5, 5, 5);
                // The label follows the name line with a leading comma, as in ", " plus the text
                // from Badge.getRotulo.
                Srotulo.setText(String.format(", %s", Badge.getRotulo(item.getSocial())));
                break;
            }
            case "2": {
                oficial.setBackground(context.getResources().getDrawable(R.drawable._4_cantos_redondos_r50_bug));
                oficial.setPadding(5, 5, 5, 5);
                oficial.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bug));
                Srotulo.setText(String.format(", %s", Badge.getRotulo(item.getSocial())));
                break;
            }
            case "3": {
                oficial.setBackground(context.getResources().getDrawable(R.drawable._4_cantos_redondos_r50_preto));
                oficial.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_produtor));
                oficial.setPadding(5, 5, 5, 5);
                Srotulo.setText(String.format(", %s", Badge.getRotulo(item.getSocial())));
                break;
            }
            case "4": {
                oficial.setBackground(context.getResources().getDrawable(R.drawable._4_cantos_redondos_r50_amarelo));
                oficial.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_white));
                oficial.setPadding(5, 5, 5, 5);
                Srotulo.setText(String.format(", %s", Badge.getRotulo(item.getSocial())));
                break;
            }
            case "": {
                oficial.setVisibility(View.GONE);
                Srotulo.setVisibility(View.GONE);
                break;
            }
            default: {
                oficial.setVisibility(View.GONE);
                Srotulo.setVisibility(View.GONE);
                break;
            }
        }

        //TESTE DA IDADE DO USUARIO

        if(!item.getDataNasc().equals("")||!item.getDataNasc().equals("00/00/0000")){
            try {
                // The date is read as day/month/year, so "05/03/1990" becomes LocalDate(1990, 3,
                // 5).
                String[] niver=item.getDataNasc().split("/");
                // Years prints as an ISO period such as "P34Y", so stripping P and then Y leaves
                // "34" and the line reads "Ana, 34".
                String idade=String.valueOf(Years.yearsBetween(new LocalDate(Integer.parseInt(niver[2]),Integer.parseInt(niver[1]),Integer.parseInt(niver[0])),new LocalDate()));
                String ni=idade.replace("P","");
                txtNomeIdade.setText(String.format("%s, %s", item.getFirstName(), ni.replace("Y", "")));
            }catch (Exception e){
                txtNomeIdade.setText(String.format("%s", item.getFirstName()));
            }
        }else {
            txtNomeIdade.setText(String.format("%s",item.getFirstName()));
        }

        // Exceptions from the status helper are swallowed so that one bad value cannot stop the
        // card from rendering.
        try {
            StatusUsuario.getCor(context,item.getOnline(),online);
        }catch (Exception e){}

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detail = new Intent(context, PerfilActivityNV.class);
                // The tapped user is handed over through the static Referencias.convidado, not
                // through intent extras, and it is set before the activity starts.
                Referencias.convidado=item;
                context.startActivity(detail);
            }
        });

        return convertView;
    }

    /**
     * Watches seguidores/<current uid>/<uid> and needs a signed-in user. When a record with this
     * uid exists, "seguir" is hidden and "deixar" is shown. When there is no record, "seguir" is
     * shown and "deixar" is hidden.
     */
    private void acaoSeguir(final TextView deixar, final TextView seguir, final String uid) {
        DatabaseReference seguindo= FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR-FIREBASE-PROJECT.firebaseio.com/seguidores/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/"+uid);
        // The tags are keyed by the button ids and hold the previous reference and listener, which
        // are always stored as a pair at the end, so each card has one listener attached at a
        // time.
        Object antigoRef= seguir.getTag(R.id.seguir);
        Object antigoListener= deixar.getTag(R.id.deixar);
        if(antigoRef instanceof DatabaseReference && antigoListener instanceof ValueEventListener){
            ((DatabaseReference) antigoRef).removeEventListener((ValueEventListener) antigoListener);
        }
        ValueEventListener listener= seguindo.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Final so that the unfollow handler attached below passes the record taken from
                // this snapshot.
                final Seguidor seguidor= dataSnapshot.getValue(Seguidor.class);

                if(seguidor!=null){
                    // When a record exists but its uid differs, both buttons keep the visibility
                    // they already had.
                    if(uid.equals(seguidor.getUid())){
                        seguir.setVisibility(View.GONE);
                        deixar.setVisibility(View.VISIBLE);
                    }
                }else{
                    seguir.setVisibility(View.VISIBLE);
                    deixar.setVisibility(View.GONE);
                }

                // Both click handlers are attached again on each data change, and each replaces
                // the previous handler on the same view.
                seguir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SeguirUsuario.seguir(uid);
                    }
                });

                deixar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SeguirUsuario.deixarDeSeguir(seguidor,context);
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Stored after the listener is attached, so the next call for this card detaches exactly
        // this pair.
        seguir.setTag(R.id.seguir, seguindo);
        deixar.setTag(R.id.deixar, listener);
    }

    /**
     * Shuffles the list in place without notifying observers of the adapter.
     */
    public void shuffle(){
        Collections.shuffle(data);
    }

    /**
     * Returns the same count as getCount.
     */
    public int getItemCount() {
        return data.size();
    }

    public void anim(View convertView) {
        // A new Animation is loaded on each call and given its own interpolator, so cards
        // animating at the same time share no state.
        Animation animacao = AnimationUtils.loadAnimation(context, R.anim.image_click);
        double amplitude = 0.2;
        double frequencia = 20;
        InterpoladorAnimacao interpolador = new InterpoladorAnimacao(amplitude, frequencia);
        animacao.setInterpolator(interpolador);
        convertView.startAnimation(animacao);
    }

    /**
     * Offers no autofill options for this adapter.
     */
    @Override
    @Nullable
    public CharSequence[] getAutofillOptions() {
        return new CharSequence[0];
    }
}
