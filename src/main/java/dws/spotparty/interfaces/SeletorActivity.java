package dws.spotparty.interfaces;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import dws.spotparty.R;
import dws.spotparty.adaptadores.AdaptadorSeletor;
import dws.spotparty.objetos.Seletor;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the activities of seletor/ with AdaptadorSeletor, revealed from the tapped title.
 */
public class SeletorActivity extends AppCompatActivity {
    private DatabaseReference seletor;
    private ValueEventListener escuta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seletor);
        final List<Seletor> itens = new ArrayList<>();
        final AdaptadorSeletor adaptador = new AdaptadorSeletor(itens, this);
        RecyclerView recycler = findViewById(R.id.recyclerSeletor);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adaptador);
        seletor = FirebaseDatabase.getInstance().getReference().child("seletor");
        escuta = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                itens.clear();
                for (DataSnapshot item : dataSnapshot.getChildren()) itens.add(item.getValue(Seletor.class));
                adaptador.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        seletor.addValueEventListener(escuta);
        final View raiz = findViewById(R.id.raizSeletor);
        if (Build.VERSION.SDK_INT >= 21) raiz.post(new Runnable() {
            @Override
            public void run() {
                ViewAnimationUtils.createCircularReveal(raiz, getIntent().getIntExtra("EXTRA_CIRCULAR_REVEAL_X", 0),
                        getIntent().getIntExtra("EXTRA_CIRCULAR_REVEAL_Y", 0), 0, Math.max(raiz.getWidth(), raiz.getHeight())).start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        seletor.removeEventListener(escuta);
    }
}
