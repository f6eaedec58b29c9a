/*
 * Lists the entries stored under seguidores/<uid>, for the uid passed in the intent extra "uid".
 * Two adapters share one list. Which adapter is wrapped and attached depends on whether that uid
 * is the signed-in user's. A live child listener appends, updates and removes rows, and sends each
 * notification to the adapter picked by the same test. The listener is detached in onDestroy.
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

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import dws.spotparty.R;
import dws.spotparty.adaptadores.AdaptadorSeguindo;
import dws.spotparty.adaptadores.AdaptadorSeguindoUser;
import dws.spotparty.objetos.Seguidor;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class SeguindoActivity extends AppCompatActivity {

    /**
     * CODIGO must be non-null, because CODIGO.equals is called in onCreate and in every callback.
     */
    private String CODIGO;
    private Query query_seguindo;
    private ChildEventListener listenerSeguindo;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seguindo);
        final RecyclerView recyclerView = findViewById(R.id.recycler);
        CODIGO = getIntent().getStringExtra("uid");
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        final ArrayList<Seguidor> seguindo = new ArrayList<>();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-database.example/seguidores/" + CODIGO);
        final AdaptadorSeguindo adaptadorSeguindo = new AdaptadorSeguindo(seguindo, this);
        // Both adapters are built over the same seguindo list. A change to the list is therefore
        // visible to whichever one is attached, and only that one needs to be notified.
        final AdaptadorSeguindoUser adaptadorSeguindoUser = new AdaptadorSeguindoUser(seguindo, this);
        recyclerView.setHasFixedSize(true);
        // The signed-in user's own list uses AdaptadorSeguindoUser, and any other uid uses
        // AdaptadorSeguindo. getCurrentUser must be non-null here and in every callback, or the
        // call throws.
        if(CODIGO.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(adaptadorSeguindoUser);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            scaleAdapter.setDuration(800);
            scaleAdapter.setFirstOnly(false);
            recyclerView.setAdapter(scaleAdapter);
        } else {
            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(adaptadorSeguindo);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            scaleAdapter.setDuration(800);
            scaleAdapter.setFirstOnly(false);
            recyclerView.setAdapter(scaleAdapter);
        }
        query_seguindo = ref.orderByChild("uid");
        listenerSeguindo = query_seguindo.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The child is added unless Seguidor.equals matches an existing row. An exception
                // during the scan ends it, and repetido keeps the value it had reached.
                Seguidor seguidor = dataSnapshot.getValue(Seguidor.class);
                boolean repetido = false;
                try {
                    for (int i = 0; i < seguindo.size(); i++) {
                        if (seguidor.equals(seguindo.get(i))) {
                            repetido = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Interrompe a verificação de repetidos
                }
                if (!repetido) {
                    seguindo.add(seguidor);
                    // Repeats the owner test from onCreate so the insertion goes to the attached
                    // adapter; the test must give the same answer as it did there.
                    if(CODIGO.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                        adaptadorSeguindoUser.notifyItemInserted(seguindo.size() - 1);
                    } else {
                        adaptadorSeguindo.notifyItemInserted(seguindo.size() - 1);
                    }

                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                int i;
                // Rows are matched by the Seguidor's uid field, not by the database key. A change
                // that alters the uid therefore finds no row, i ends equal to the size, becomes
                // -1, and nothing is updated.
                Seguidor novo_seguidor = dataSnapshot.getValue(Seguidor.class);
                for (i = 0; i < seguindo.size(); i++) {
                    if (seguindo.get(i).getUid().equals(novo_seguidor.getUid()))
                        break;
                }
                if (i == seguindo.size())
                    i = -1;
                if (i > -1)
                    if(CODIGO.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                        adaptadorSeguindoUser.update(i, novo_seguidor);
                    } else {
                        adaptadorSeguindo.update(i, novo_seguidor);
                    }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Removal is handed to the chosen adapter with the deserialised value; how the row
                // is found is decided inside remove.
                Seguidor seguidor = dataSnapshot.getValue(Seguidor.class);
                if(CODIGO.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                    adaptadorSeguindoUser.remove(seguidor);
                } else {
                    adaptadorSeguindo.remove(seguidor);
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        configuraBarra();
    }

    @Override
    protected void onDestroy() {
        // Detaches before super.onDestroy, and skips the call if onCreate never attached the
        // listener.
        if (query_seguindo != null && listenerSeguindo != null) {
            query_seguindo.removeEventListener(listenerSeguindo);
        }
        super.onDestroy();
    }

    /**
     * Sets the same custom action bar layout, titled from R.string.seguindo.
     */
    private void configuraBarra(){
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.titulo_cursivo, null);
        TextView mTitleTextView = mCustomView.findViewById(R.id.title);
        mTitleTextView.setText(R.string.seguindo);

        getSupportActionBar().setCustomView(mCustomView);
        getSupportActionBar().setElevation(4f);
    }
}
