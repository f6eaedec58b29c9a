/*
 * Lists the paid tickets of the guest in Referencias.convidado. A listener on the guest's tempo
 * node reads each purchase. For each purchase with pago "1" or "2", a second listener reads the
 * event, copies the purchase fields onto the Evento and appends it to the list. The list is shown
 * by AdaptadorIngressos, wrapped in a scale-in animation adapter, in a single-column grid. Events
 * are deduplicated by their tempo value.
 */
package dws.spotparty.interfaces;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import dws.spotparty.R;
import dws.spotparty.adaptadores.AdaptadorIngressos;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.objetos.Compra;
import dws.spotparty.objetos.Evento;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class IngressosActivity extends AppCompatActivity {

    /**
     * The recycler is looked up before carregaItens runs, because carregaItens sets its layout
     * manager and adapter.
     */
    private RecyclerView recyclerView;
    private AdaptadorIngressos adaptador;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ingresso);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        configuraBarra();
        carregaItens();

    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {




        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();


    }

    private void configuraBarra(){
        android.support.v7.app.ActionBar bar = getSupportActionBar();
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.titulo_cursivo, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        // The title is the app name resource followed by " INGRESSOS".
        title.setText(String.format(
                "%s INGRESSOS",
                getResources().getText(R.string.app_name)
        ));

        getSupportActionBar().setCustomView(v);
        getSupportActionBar().setElevation(4);

        bar = getSupportActionBar();
    }

    public void carregaItens(){

        final ArrayList<Evento> arrayItem = new ArrayList<Evento>();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference itemRef = database.getReferenceFromUrl("https://ticket-db.example/tempo/" + Referencias.convidado.getUid());
        // Resets the shared counter Referencias.numIng to 0 on every load of this list.
        Referencias.numIng = 0;

        adaptador = new AdaptadorIngressos(arrayItem, IngressosActivity.this);
        // A staggered grid with one span and vertical orientation gives a single scrolling column.
        RecyclerView.LayoutManager gridspotpartyLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridspotpartyLayoutManager);
        // Items are inserted one at a time as reads arrive, so the size is not declared fixed.
        recyclerView.setHasFixedSize(false);

        ScaleInAnimationAdapter adp = new ScaleInAnimationAdapter(adaptador);
        adp.setInterpolator(new OvershootInterpolator());
        adp.setDuration(800);
        adp.setFirstOnly(false);
        // The wrapper uses the overshoot interpolator for 800 ms on every bind, because firstOnly
        // is false.
        recyclerView.setAdapter(adp);


        ValueEventListener eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {



                for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {

                    final Compra compra = noteDataSnapshot.getValue(Compra.class);


                    // Only purchases whose pago is "1" or "2" are shown. Any other value, such as
                    // "0", is skipped.
                    if (compra.getPago().equals("1") || compra.getPago().equals("2")) {
                        DatabaseReference eventosRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://ticket-db.example/eventos/" + compra.getCodigoEvento());

                        // This is a persistent listener, so any later change to the event node
                        // runs this callback again. The duplicate check below stops that from
                        // adding the ticket twice.
                        ValueEventListener EventoListener = new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {


                                boolean possevento = false;

                                Evento evento = dataSnapshot.getValue(Evento.class);

                                // The purchase time is stored as both codCmp and tempo, and the
                                // buyer's document is stored as token.
                                evento.setCodCmp(compra.getTempoCompra());
                                evento.setNomeuser(compra.getNomeUser());
                                evento.setTempo(compra.getTempoCompra());
                                evento.setToken(compra.getDocumentoUser());


                                // skip tickets already in the list
                                for (int i = 0; i < arrayItem.size(); i++) {
                                    if (evento.getTempo().equals(arrayItem.get(i).getTempo())) {
                                        possevento = true;
                                        break;
                                    }
                                }

                                if (!possevento) {
                                    arrayItem.add(evento);

                                    // The new item sits at index size-1 after the add, so only
                                    // that row is inserted and animated.
                                    adaptador.notifyItemInserted(arrayItem.size() - 1);

                                }
                            }


                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }


                        };
                        eventosRef.addValueEventListener(EventoListener);

                    }

                }
            }


            @Override
            public void onCancelled(DatabaseError databaseError) { }
        };

        // Each change to the tempo node runs the loop again and attaches another event listener
        // for every qualifying purchase. The tempo check keeps the list free of repeats.
        itemRef.addValueEventListener(eventListener);
    }

    public void anim(View v){

        // Plays the image_click animation on the tapped view, shaped by InterpoladorAnimacao built
        // with 0.2 and 20.
        Animation bouncer = AnimationUtils.loadAnimation(this, R.anim.image_click);
        InterpoladorAnimacao interpolator = new InterpoladorAnimacao(0.2,20);
        bouncer.setInterpolator(interpolator);
        v.startAnimation(bouncer);
    }

}
