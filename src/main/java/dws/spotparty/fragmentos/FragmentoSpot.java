/*
 * Shows a single-column list of local events read live from the database. The loading indicator
 * and the empty-state views are hidden once the first event with an accepted date arrives.
 * onCreateView binds the views, shows a tutorial overlay until its OK button is pressed, and wires
 * the add button to open the create-event dialog, then calls carregaItens. carregaItens builds a
 * fresh list and adapter and attaches a child listener to a query ordered by "codigo". The query
 * and the listener are kept in fields so that a repeat call or onDestroyView can detach them, and
 * window touches are blocked while a fragment transition animation runs.
 */
package dws.spotparty.fragmentos;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import dws.spotparty.R;
import dws.spotparty.adaptadores.AdaptadorEventosLocais;
import dws.spotparty.assistentes.Tutoriais;
import dws.spotparty.assistentes.VerificaData;
import dws.spotparty.dialogos.DialogoCriaEvento;
import dws.spotparty.objetos.EventoLocal;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class FragmentoSpot extends Fragment{


    /**
     * Kept as a field so the OK click listener can hide the overlay after the view is built.
     */
    private RelativeLayout tutorial;

    private RecyclerView recyclerView;
    private ProgressBar prog;
    /**
     * Together with relativeParado, the empty-state views, hidden when the first event is
     * inserted.
     */
    private TextView parado;
    private LinearLayout relativeParado;
    private AdaptadorEventosLocais adaptador;
    /**
     * Create-event button, hidden once an event owned by the signed-in user is listed or updated.
     */
    private RelativeLayout add;
    /**
     * The query and its listener are held as a pair so the listener can be removed from the same
     * query; both are null before the first load and after onDestroyView.
     */
    private Query consulta;
    private ChildEventListener ouvinte;



    /**
     * Empty public constructor lets the framework re-create the fragment.
     */
    public FragmentoSpot() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragmento_spot, container, false);

        tutorial = v.findViewById(R.id.tutorial);
        TextView ok = v.findViewById(R.id.ok);

        // The overlay and its OK handler are set up only while verificaTutorial reports the
        // "tutorial_spot_party" key as not yet stored; pressing OK stores it through setTutorial.
        if(!Tutoriais.verificaTutorial(getActivity(), "tutorial_spot_party")){
            tutorial.setVisibility(View.VISIBLE);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tutorial.setVisibility(View.GONE);
                    Tutoriais.setTutorial(getActivity(), "tutorial_spot_party");
                }
            });
        }

        prog = v.findViewById(R.id.prog);
        parado = v.findViewById(R.id.parado);
        add = v.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogoCriaEvento.newInstance().show(getChildFragmentManager(), "cria_evento");
            }
        });

        recyclerView = v.findViewById(R.id.recycler);
        relativeParado = v.findViewById(R.id.relativeParado);

        // Must run after every view field above is bound, because the listener callbacks touch
        // prog, parado, relativeParado and add.
        carregaItens();
        return v;
    }

    /**
     * Each call creates a new list, adapter and listener, and the previous listener is detached
     * first so two listeners never feed the view at once.
     */
    public void carregaItens(){


        // The listener appends to this list and then calls notifyItemInserted with its last index,
        // so the list and the adapter it was handed move in step.
        final ArrayList<EventoLocal> items = new ArrayList<>();

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReferenceFromUrl("https://eventos-db.example/eventosLocais/");

        adaptador = new AdaptadorEventosLocais(items, getContext());

        // A span count of 1 with vertical orientation gives a single column.
        StaggeredGridLayoutManager staggeredGridLayoutManager2 = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager2);
        recyclerView.setHasFixedSize(true);

        //envolve o adapter em uma Scale Adapter
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(adaptador);
        scaleAdapter.setInterpolator(new OvershootInterpolator());
        scaleAdapter.setDuration(800);
        // With firstOnly false, the scale-in animation replays every time an item is bound, not
        // only the first time it appears.
        scaleAdapter.setFirstOnly(false);

        recyclerView.setAdapter(scaleAdapter);


        // On the first call both fields are still null, so nothing is removed.
        if (consulta != null && ouvinte != null) {
            consulta.removeEventListener(ouvinte);
        }
        consulta = myRef.orderByChild("codigo");
        ouvinte = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {


                // Skips events already listed by comparing with equals against every item, and any
                // exception thrown during this scan is swallowed, leaving existe unchanged.
                EventoLocal el = dataSnapshot.getValue(EventoLocal.class);
                boolean existe = false;
                try {

                    for (int i = 0; i < items.size(); i++) {
                        if (el.equals(items.get(i))) {
                            existe = true;
                            break;
                        }
                    }

                }catch(Exception e){



                }

                if (!existe) {

                    // Events whose date fails verificaData are dropped without being stored, so
                    // onChildChanged, which searches only items, will ignore later changes to
                    // them.
                    if (VerificaData.verificaData(el.getData())) {
                        items.add(el);
                        // Example: with 2 items listed, the add makes the size 3 and position 2 is
                        // notified.
                        adaptador.notifyItemInserted(items.size() -1);
                        prog.setVisibility(View.GONE);
                        parado.setVisibility(View.GONE);
                        relativeParado.setVisibility(View.GONE);
                        // When the event's uid equals the signed-in user's uid, the create button
                        // is hidden.
                        if(el.getUid().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){

                            add.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                EventoLocal el = dataSnapshot.getValue(EventoLocal.class);

                // Matches by codigo rather than equals; posicao stays -1 when the event was never
                // listed, for instance because its date was rejected, and then nothing is updated.
                int posicao = -1;

                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getCodigo().equals(el.getCodigo())) {
                        posicao = i;
                        break;
                    }
                }

                if (posicao > -1) {

                    adaptador.update(posicao, el);

                    if(el.getUid().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){

                        add.setVisibility(View.GONE);
                    }

                }
            }

            // Removed, moved or cancelled children leave the list as it is.
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        consulta.addChildEventListener(ouvinte);

    }

    /**
     * Detaches the listener before the views go away; nulling the fields makes the next
     * carregaItens skip the removal.
     */
    @Override
    public void onDestroyView() {
        if (consulta != null && ouvinte != null) {
            consulta.removeEventListener(ouvinte);
        }
        consulta = null;
        ouvinte = null;
        super.onDestroyView();
    }



    /**
     * When the superclass supplies no animation and nextAnim is a non-zero resource id, it is
     * loaded here. Touches to the window are disabled at the start of the animation and re-enabled
     * at its end, so taps during the transition are not delivered.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, final int nextAnim) {
        Animation a = super.onCreateAnimation(transit, enter, nextAnim);
        if(a == null && nextAnim!=0){
            a = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }

        if(a != null){
            a.setAnimationListener(new Animation.AnimationListener(){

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
                public void onAnimationRepeat(Animation animation) {}

            });
        }

        return a;
    }
}
