/*
 * Lists events from the database's events node in a single column and opens the shop activity from
 * a button. Each event it accepts is also appended to the shared Referencias.items list.
 * onCreateView binds the views and sets the layout manager, and it calls carregaItens only when
 * the signed-in user's uid is non-empty. carregaItens attaches a child listener to a query ordered
 * by "codigo" and stores that listener in ouvinte, and onDestroyView removes it from the same
 * query. Window touches are blocked while a fragment transition animation runs.
 */
package dws.spotparty.fragmentos;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import dws.spotparty.R;
import dws.spotparty.adaptadores.AdaptadorEventos;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.assistentes.VerificaData;
import dws.spotparty.interfaces.LojaActivity;
import dws.spotparty.objetos.Evento;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class FragmentoVendas extends Fragment {


    private RecyclerView recyclerView;
    private AdaptadorEventos adaptador;

    /**
     * The empty-state image and message, both hidden once the first event is inserted.
     */
    private ImageView iv;
    private LinearLayout mensagem;

    /**
     * Kept so onDestroyView can detach the listener from the query it was added to.
     */
    private Query consulta;
    private ChildEventListener ouvinte;

    public FragmentoVendas() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragmento_vendas, container, false);

        recyclerView = rootView.findViewById(R.id.recycler);
        mensagem = rootView.findViewById(R.id.mensagem);
        iv = rootView.findViewById(R.id.iv);

        // Starts the press animation on the tapped view and launches LojaActivity right away,
        // without waiting for the animation to finish.
        rootView.findViewById(R.id.loja).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anim(v);

                Intent i = new Intent(getContext(), LojaActivity.class);
                startActivity(i);
            }
        });

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        // With an empty uid no adapter or listener is attached, and the empty-state views keep
        // their layout visibility.
        if(!FirebaseAuth.getInstance().getCurrentUser().getUid().equals(""))
            carregaItens();
        return rootView;
    }

    /**
     * Plays the image_click animation on the given view, driven by InterpoladorAnimacao with the
     * arguments 0.2 and 20.
     */
    public void anim(View v){

        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.image_click);
        InterpoladorAnimacao interpolator = new InterpoladorAnimacao(0.2, 20);
        animation.setInterpolator(interpolator);
        v.startAnimation(animation);

    }

    public void carregaItens(){

        // Captured by the listener and passed to the adapter; each insert is followed by
        // notifyItemInserted at the new last index.
        final ArrayList<Evento> items = new ArrayList<>();

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReferenceFromUrl("https://eventos-db.example/eventos/");

        adaptador = new AdaptadorEventos(items, getContext());

        recyclerView.setHasFixedSize(true);

        //envolve o adapter em uma Scale Adapter
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(adaptador);
        scaleAdapter.setInterpolator(new OvershootInterpolator());
        scaleAdapter.setDuration(800);
        scaleAdapter.setFirstOnly(false);

        recyclerView.setAdapter(scaleAdapter);


        consulta = myRef.orderByChild("codigo");
        // addChildEventListener returns the listener it was given, so ouvinte is the object later
        // passed to removeEventListener.
        ouvinte = consulta.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                Evento ev = dataSnapshot.getValue(Evento.class);
                // Copies the snapshot's key into the event through setChave, so each listed item
                // carries its database key.
                ev.setChave(dataSnapshot.getKey());

                boolean existe = false;
                // Skips events already listed by comparing them with equals; any exception during
                // the scan is swallowed and leaves existe as it was.
                try {
                    for (int i = 0; i < items.size(); i++) {
                        if (ev.equals(items.get(i))) {
                            existe = true;
                            break;
                        }
                    }
                }catch(Exception e){

                }

                if (!existe) {

                    // Only events whose date passes verificaData are stored; rejected ones are
                    // never found by onChildChanged later.
                    if (VerificaData.verificaData(ev.getData())) {
                        items.add(ev);

                        // Besides the local list, each accepted event is appended to the shared
                        // Referencias.items, and this method never clears that list.
                        Referencias.items.add(ev);
                        // Example: with 4 items already listed, the add makes the size 5 and
                        // position 4 is notified.
                        adaptador.notifyItemInserted(items.size() -1);
                        mensagem.setVisibility(View.GONE);
                        iv.setVisibility(View.GONE);
                    }
                }
            }


            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                Evento ev = dataSnapshot.getValue(Evento.class);
                // The key is set again so that the replacement object also carries its database
                // key.
                ev.setChave(dataSnapshot.getKey());

                int posicao = -1;

                for (int i = 0; i < items.size(); i++) {
                    // Matches by codigo; if no listed item has that code, posicao stays -1 and the
                    // change is ignored.
                    if (items.get(i).getCodigo().equals(ev.getCodigo())) {
                        posicao = i;
                        break;
                    }
                }

                if (posicao > -1) {
                    adaptador.update(posicao, ev);
                }
            }

            // Removed, moved or cancelled children leave the list unchanged.
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }


            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }


            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    @Override
    public void onDestroyView() {
        // The null check covers the case where carregaItens never ran because the uid was empty.
        if (consulta != null && ouvinte != null) {
            consulta.removeEventListener(ouvinte);
        }
        super.onDestroyView();
    }

    /**
     * When the superclass supplies no animation and nextAnim is non-zero, the resource is loaded
     * here. Window touches are disabled at the start of the animation and re-enabled at its end,
     * so taps are not delivered during the transition.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, final int nextAnim) {
        Animation a = super.onCreateAnimation(transit, enter, nextAnim);
        if (a == null && nextAnim != 0) {
            a = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }

        if (a != null) {
            a.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    getActivity().getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
        }

        return a;
    }
}
