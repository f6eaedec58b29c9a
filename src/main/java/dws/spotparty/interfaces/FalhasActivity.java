/*
 * Lets the signed-in user file a problem report and shows a live list of that user's own earlier
 * reports. onCreate sets up a custom action-bar title, binds the three input fields, the send
 * button and the error label, then calls enviar to wire input handling and carregaErros to start a
 * query. Each report is written under the erros node, keyed by a seconds timestamp that is also
 * stored as "codigo". The list reads the 30 entries with the highest codigo and keeps only those
 * whose nick matches the current user. The query and its listener are held in fields so onDestroy
 * can detach them.
 */
package dws.spotparty.interfaces;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import dws.spotparty.R;
import dws.spotparty.adaptadores.AdaptadorErros;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.objetos.Erro;
import dws.spotparty.objetos.Usuario;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class FalhasActivity extends AppCompatActivity {

    private EditText desc, acao, como;
    private TextView enviar, erro;
    /**
     * Set only by carregaErros and cleared from the database in onDestroy.
     */
    private Query erros;
    private ValueEventListener errosListener;

    @Override
    protected void onDestroy() {
        // The null check covers an activity destroyed before carregaErros assigned both fields;
        // detaching stops callbacks from touching views of a finished screen.
        if (erros != null && errosListener != null) {
            erros.removeEventListener(errosListener);
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_falhas);

        // requireNonNull throws if the theme gives no action bar; the later calls reuse the same
        // bar without checking again.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = LayoutInflater.from(this);
        // Inflated with no parent because the action bar adopts the view as its custom view.
        @SuppressLint("InflateParams") View v = inflator.inflate(R.layout.titulo_cursivo, null);

        TextView titulo = v.findViewById(R.id.title);
        titulo.setText(R.string.relatar);

        getSupportActionBar().setCustomView(v);

        desc = findViewById(R.id.desc);
        acao = findViewById(R.id.acao);
        como = findViewById(R.id.reproduzir);
        enviar = findViewById(R.id.enviar);
        erro = findViewById(R.id.erro);

        // Both calls only register listeners; no data moves until a callback fires.
        enviar();
        carregaErros();

    }

    private void carregaErros() {
        // Backing list shared by reference with AdaptadorErros, so adding here and calling
        // notifyDataSetChanged is how rows reach the screen.
        final ArrayList<Erro> items = new ArrayList<>();

        final RecyclerView rv = findViewById(R.id.recycler);
        DatabaseReference db = FirebaseDatabase.getInstance().getReferenceFromUrl("https://your-project-id.firebaseio.com/erros/");
        // Needs a signed-in user: getCurrentUser() returns null otherwise and this line throws.
        final DatabaseReference refu = FirebaseDatabase.getInstance().getReferenceFromUrl("https://your-project-id.firebaseio.com/users/"+ FirebaseAuth.getInstance().getCurrentUser().getUid());

        // A staggered grid with one vertical span lays items out as a plain vertical list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        rv.setLayoutManager(staggeredGridLayoutManager);

        final AdaptadorErros sca = new AdaptadorErros(items,this);
        rv.setHasFixedSize(true);
        ScaleInAnimationAdapter al = new ScaleInAnimationAdapter(sca);
        al.setInterpolator(new OvershootInterpolator());
        al.setDuration(800);
        // With firstOnly false, every rebind animates, not just an item's first appearance: an 800
        // ms scale-in with overshoot.
        al.setFirstOnly(false);
        rv.setAdapter(al);

        // codigo is stored as a string, so ordering is by string comparison; for timestamps with
        // the same digit count this matches numeric order, and limitToLast keeps the 30 newest.
        erros = db.orderByChild("codigo").limitToLast(30);
        // The listener receives the whole result again on every change, and items is never
        // cleared, so the codigo check below keeps reports already listed from being added twice.
        errosListener = erros.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for(DataSnapshot postSnapshot : dataSnapshot.getChildren()){
                    final Erro p = postSnapshot.getValue(Erro.class);
                    // The owner check needs the current user's nickname, which arrives
                    // asynchronously. So each report in the batch reads the user node once.
                    refu.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            Usuario user = dataSnapshot.getValue(Usuario.class);
                            // Only show reports made by the current user, without duplicates
                            if (p.getNick().equals(String.format("@%s", user.getNickname()))) {
                                boolean t = false;
                                // Linear scan of everything shown so far: if items holds codes A
                                // and B and a refresh delivers A, B, C, only C is added.
                                for (Erro val : items) {
                                    if (val.getCodigo().equals(p.getCodigo())) {
                                        t = true;
                                    }
                                }
                                if (!t) {
                                    items.add(p);
                                    sca.notifyDataSetChanged();
                                    // Moves to the row just appended, which is the newest match
                                    // delivered so far.
                                    rv.scrollToPosition(items.size()-1);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {}
        });
    }

    private void enviar() {
        // Each of the three watchers hides the error label as soon as its field changes, so the
        // message from a rejected send disappears once the user edits.
        como.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                erro.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                erro.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        acao.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                erro.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        enviar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Runs before validation, so every tap animates, including rejected ones.
                anim(v);
                // Any empty field shows the error label and stops; text made only of spaces is not
                // empty and passes.
                if (desc.getText().toString().equals("") || acao.getText().toString().equals("") || como.getText().toString().equals("")){
                    erro.setVisibility(View.VISIBLE);
                    return;
                }

                final DatabaseReference db = FirebaseDatabase.getInstance().getReferenceFromUrl("https://your-project-id.firebaseio.com/erros/");
                final Map map = new HashMap();
                // Seconds since the epoch serve as both the child key and codigo; two sends within
                // the same second target the same key, and the later write replaces the earlier.
                final Long tsLong = System.currentTimeMillis()/1000;

                // The user node is read at send time to copy the current email and nickname into
                // the report.
                DatabaseReference refus = FirebaseDatabase.getInstance().getReferenceFromUrl("https://your-project-id.firebaseio.com/users/"+ FirebaseAuth.getInstance().getCurrentUser().getUid());

                refus.addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        Usuario user = dataSnapshot.getValue(Usuario.class);
                        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                        // Calendar.MONTH counts from zero, hence the +1; no field is padded, so
                        // the fifth of March gives "5/3/" followed by the year.
                        String d = cal.get(Calendar.DAY_OF_MONTH)+"/"+(cal.get(Calendar.MONTH)+1)+"/"+cal.get(Calendar.YEAR);
                        // HOUR_OF_DAY is the 24-hour field (0–23), and minutes are
                        // unpadded. At 14:05 this gives "14:5".
                        String h = cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE);

                        map.put("email", user.getUserEmail());
                        map.put("codigo", tsLong.toString());
                        map.put("descricao",desc.getText().toString());
                        map.put("acao", acao.getText().toString());
                        map.put("como", como.getText().toString());
                        // Stored with the same "@" prefix that carregaErros compares against,
                        // which is what makes a new report appear in the owner's list.
                        map.put("nick", "@"+user.getNickname());
                        map.put("data", d);
                        // Every new report starts with corrigido as the string "0"; nothing on
                        // this screen changes it.
                        map.put("corrigido", "0");
                        map.put("hora", h);

                        // setValue replaces whatever is at that key with exactly these nine
                        // fields.
                        db.child(String.valueOf(tsLong)).setValue(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // onComplete runs whether the write succeeded or failed; the
                                // screen closes only on success.
                                if (task.isSuccessful()) {
                                    FalhasActivity.this.finish();
                                } else {
                                    // String.valueOf on the exception shows its toString, class
                                    // name included.
                                    Toast.makeText(FalhasActivity.this, String.valueOf(task.getException()), Toast.LENGTH_LONG).show();
                                }

                            }
                        });

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // Reading the user node failed, so no report is written and the screen
                        // stays open.
                        Toast.makeText(FalhasActivity.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
    }

    public void anim(View v) {
        // Animation is loaded on each tap and started on the tapped view itself.
        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.image_click);
        // Use custom animation interpolator for the click effect
        InterpoladorAnimacao interpolator = new InterpoladorAnimacao(0.2, 20);
        myAnim.setInterpolator(interpolator);
        v.startAnimation(myAnim);
    }
}
