/*
 * Lists the users whose entries under seguidores point at the uid passed in the intent extra
 * "uid". A live value listener on the whole seguidores node rebuilds the list on every change. For
 * each child key it scans the entries below that key, and when an entry's uid equals the target it
 * adds a Seguidor whose uid is the child key. The list is shared with AdaptadorSeguidores, shown
 * through a scale-in animation wrapper, and the listener is detached in onDestroy.
 */
package dws.spotparty.interfaces;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import dws.spotparty.R;
import dws.spotparty.adaptadores.AdaptadorSeguidores;
import dws.spotparty.objetos.Seguidor;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class SeguidoresActivity extends AppCompatActivity {

    /**
     * Target uid from the intent, compared with the uid of every entry inside the listener.
     */
    private String CODIGO;
    /**
     * Kept so onDestroy can detach the listener from the same query it was added to.
     */
    private Query query_seguidores;
    private ValueEventListener listenerSeguidores;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seguidores);
        final RecyclerView recyclerView = findViewById(R.id.recycler);
        CODIGO = getIntent().getStringExtra("uid");
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        final ArrayList<Seguidor> seguidores = new ArrayList<>();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/seguidores/");
        final AdaptadorSeguidores adaptadorSeguidores = new AdaptadorSeguidores(seguidores, this);
        recyclerView.setHasFixedSize(true);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(adaptadorSeguidores);
        scaleAdapter.setInterpolator(new OvershootInterpolator());
        scaleAdapter.setDuration(800);
        scaleAdapter.setFirstOnly(false);
        recyclerView.setAdapter(scaleAdapter);
        query_seguidores = ref.orderByChild("uid");
        listenerSeguidores = query_seguidores.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Receives the whole tree on every change, so the list is rebuilt from empty.
                seguidores.clear();
                // Notifying right after the clear empties the view before the rows are added back
                // one at a time.
                adaptadorSeguidores.notifyDataSetChanged();
                for (DataSnapshot seguidorSnapshot : dataSnapshot.getChildren()) {
                    // A match means the parent key has an entry pointing at CODIGO, so the parent
                    // key becomes the row. For example, seguidores/A/x with uid equal to CODIGO
                    // adds a row whose uid is A.
                    for(DataSnapshot entradaSnapshot : seguidorSnapshot.getChildren()){
                        Seguidor seguidor = entradaSnapshot.getValue(Seguidor.class);
                        // getUid is called directly, so every entry must deserialise to a Seguidor
                        // that has a uid.
                        if(seguidor.getUid().equals(CODIGO)){
                            Seguidor s = new Seguidor();
                            s.setUid(seguidorSnapshot.getKey());
                            // Duplicates are judged by Seguidor.equals, so whether two matching
                            // entries under one key give one row or two depends on that method.
                            boolean repetido = false;
                            try {
                                for (int i = 0; i < seguidores.size(); i++) {
                                    if (s.equals(seguidores.get(i))) {
                                        repetido = true;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // Interrompe a verificação de repetidos
                            }
                            if(!repetido){
                                seguidores.add(s);
                                adaptadorSeguidores.notifyItemInserted(seguidores.size()-1);
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        configuraBarra();
    }

    @Override
    protected void onDestroy() {
        // Detaches before super.onDestroy. The null checks cover an onCreate that ended before the
        // listener was attached.
        if (query_seguidores != null && listenerSeguidores != null) {
            query_seguidores.removeEventListener(listenerSeguidores);
        }
        super.onDestroy();
    }

    /**
     * Sets the same custom action bar layout as the other screens, titled from
     * R.string.seguidores.
     */
    private void configuraBarra(){
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.titulo_cursivo, null);
        TextView mTitleTextView = mCustomView.findViewById(R.id.title);
        mTitleTextView.setText(R.string.seguidores);

        getSupportActionBar().setCustomView(mCustomView);
        getSupportActionBar().setElevation(4f);
    }

}
