/*
 * Lists the groups the signed-in user belongs to, filtered by a search box. carregaGrupos listens
 * to the children of gruposUsers. Each child holds UsuarioGrupo records, and every record for the
 * current user whose gid is not "mensagem" triggers a one-time read of that group from grupos. A
 * group is added unless its tipo is "chat" or its nome fails the search filter. The key "-" means
 * no filter. Each call builds a fresh list and adapter and swaps the stored child listener, which
 * onDestroy also removes. A one-time value read hides the progress view when no membership
 * matched.
 */
package dws.spotparty.interfaces;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import dws.spotparty.R;
import dws.spotparty.adaptadores.AdaptadorListaGrupos;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.objetos.Grupo;
import dws.spotparty.objetos.UsuarioGrupo;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class ListaGruposActivity extends AppCompatActivity {

    /**
     * These hold the query and child listener of the latest search, so the next search or
     * onDestroy can detach them.
     */
    private Query consultaGrupos;
    private ChildEventListener ouvinteGrupos;

    @Override
    protected void onDestroy() {
        if (ouvinteGrupos != null) {
            consultaGrupos.removeEventListener(ouvinteGrupos);
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_grupo);

        final EditText pesquisa = (EditText)findViewById(R.id.pesquisa);
        pesquisa.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor action to the default handling.
                return false;
            }
        });

        pesquisa.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Every edit reloads from scratch. An empty box gives the key "", and since any
                // name contains "", all groups show, the same as with "-".
                String busca =  pesquisa.getText().toString();
                carregaGrupos(busca);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        configuraBarra();
        // The first load uses "-", which skips the name filter.
        carregaGrupos("-");

    }

    public void anim(View v){

        Animation bouncer = AnimationUtils.loadAnimation(this, R.anim.image_click);
        InterpoladorAnimacao interpolator = new InterpoladorAnimacao(0.2,20);
        bouncer.setInterpolator(interpolator);
        v.startAnimation(bouncer);
    }

    private void configuraBarra(){
        android.support.v7.app.ActionBar bar = getSupportActionBar();
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.titulo_cursivo, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(String.format(
                "%s GRUPOS",
                getResources().getText(R.string.app_name)
        ));

        //assign the view to the actionbar
        getSupportActionBar().setCustomView(v);
        getSupportActionBar().setElevation(4);

        bar = getSupportActionBar();
    }

    private void carregaGrupos(final String key){

        final RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        final LinearLayout prog = (LinearLayout) findViewById(R.id.prog);

        // A new list and adapter on each call drop the results of the previous search. One-time
        // reads still running from an older call add only to their own old list.
        final ArrayList<Grupo> grupos = new ArrayList<Grupo>();


        final AdaptadorListaGrupos adaptadorGrupos = new AdaptadorListaGrupos(grupos, ListaGruposActivity.this);

        // Three vertical spans lay the groups out in three columns.
        recycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

        recycler.setHasFixedSize(true);
        ScaleInAnimationAdapter adp = new ScaleInAnimationAdapter(adaptadorGrupos);
        adp.setInterpolator(new OvershootInterpolator());
        adp.setDuration(800);
        adp.setFirstOnly(false);
        recycler.setAdapter(adp);

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference chatsRef = database.getReferenceFromUrl("https://ticket-db.example/gruposUsers/");


        Query gruposusers = chatsRef.orderByChild("codigo");

        // The previous child listener is detached before being replaced, so an old search stops
        // receiving new memberships.
        if (ouvinteGrupos != null) {
            consultaGrupos.removeEventListener(ouvinteGrupos);
        }
        consultaGrupos = gruposusers;
        // A one-element array lets the anonymous listeners below set a flag that a final local
        // boolean could not.
        final boolean[] algumGrupo = {false};

        ouvinteGrupos = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                // Every gruposUsers child is treated as a collection of membership records and
                // scanned in full.
                for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {

                    final UsuarioGrupo usergrupo = noteDataSnapshot.getValue(UsuarioGrupo.class);

                    if (usergrupo.getUid().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {

                        // Memberships whose gid is "mensagem" are skipped without a group read.
                        if(!usergrupo.getGid().equals("mensagem")) {


                            FirebaseDatabase database = FirebaseDatabase.getInstance();
                            final DatabaseReference chatsRef = database.getReferenceFromUrl("https://ticket-db.example/grupos/" + usergrupo.getGid());

                            ValueEventListener eventListener = new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                   // The progress view hides as soon as any group read returns,
                                   // even if that group is then filtered out.
                                   prog.setVisibility(View.GONE);


                                   // Any exception while mapping or filtering, for example from a
                                   // missing tipo or nome, is caught, and that group is simply not
                                   // added.
                                   try {

                                       Grupo grupo = dataSnapshot.getValue(Grupo.class);
                                       if (!grupo.getTipo().equals("chat")) {

                                           if (key.equals("-")) {

                                               // The progress view is hidden once the group has
                                               // been read.
                                               prog.setVisibility(View.GONE);

                                               grupos.add(grupo);
                                               adaptadorGrupos.notifyDataSetChanged();
                                               adaptadorGrupos.notifyItemInserted(grupos.size()-1);

                                           } else if(grupo.getNome().contains(key)){

                                               prog.setVisibility(View.GONE);

                                               grupos.add(grupo);
                                               adaptadorGrupos.notifyDataSetChanged();
                                               adaptadorGrupos.notifyItemInserted(grupos.size()-1);
                                           }

                                       }

                                   }catch (Exception e){

                                   }


                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            };
                            // This listener reads the group once.
                            algumGrupo[0] = true;
                            chatsRef.orderByChild("nome").addListenerForSingleValueEvent(eventListener);

                        }

                    }
                }
            }

            // Only additions are handled. Memberships that change, are removed or move leave the
            // list as it is.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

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
        // The child listener fires once for each existing child and then for each child added
        // later, until it is removed.
        gruposusers.addChildEventListener(ouvinteGrupos);

        // This is a one-time read of the same query. If no membership matched, no group read will
        // ever hide the progress view, so it is hidden here.
        gruposusers.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Without any group to read, nothing else hides the progress view.
                if (!algumGrupo[0]) {
                    prog.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }
}
