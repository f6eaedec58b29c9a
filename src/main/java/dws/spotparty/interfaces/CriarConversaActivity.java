/*
 * Shows the profiles of the entries under the signed-in user's seguidores node as an animated
 * three-column grid, optionally narrowed by the text typed in the search field. onCreate makes
 * every edit of that field call carregaUsers with the current text, and it makes a first call with
 * "-", which means no filter. Each carregaUsers call builds a new list and adapter, detaches the
 * seguidores listener left by the previous call and attaches a new one. For each follower entry it
 * reads the users profile with that uid once and appends it, unless it is already listed or, when
 * filtering, its nickname lacks the text. onDestroy detaches the last seguidores listener.
 */
package dws.spotparty.interfaces;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import dws.spotparty.R;
import dws.spotparty.adaptadores.AdaptadorCriarConversa;
import dws.spotparty.objetos.Seguidor;
import dws.spotparty.objetos.Usuario;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class CriarConversaActivity extends AppCompatActivity {

    private LinearLayout prog;
    private RecyclerView recyclerView;
    /**
     * Kept across calls so that the next carregaUsers call and onDestroy can detach the listener
     * the previous call attached. It is null before the first call, which is why both places check
     * it.
     */
    private Query seguidoresQuery;
    private ValueEventListener seguidoresListener;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_criar_conversa);


        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        prog = (LinearLayout) findViewById(R.id.prog);

        final TextView pesquisa = (TextView) findViewById(R.id.pesquisa);
        pesquisa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so typing "an" calls carregaUsers with "a" and then with
                // "an", and each call rebuilds the grid. Clearing the field passes "", which takes
                // the filter branch; every nickname contains "", so every profile is listed.
                carregaUsers(pesquisa.getText().toString());
            }
        });

        configuraBarra();

        //"-" carrega todos os contatos, sem filtro
        carregaUsers("-");
    }

    private void carregaUsers(final String filtro) {
        // A new three-column vertical layout manager, list and adapter are made on every call, so
        // the results of the previous search are discarded rather than narrowed.
        final StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Shared by the adapter and by both listener levels below. Callbacks still pending from an
        // earlier call add to that call's own list, whose adapter is no longer attached to the
        // view.
        final ArrayList<Usuario> usuarios = new ArrayList<>();
        // Requires a signed-in user, since the result of getCurrentUser is dereferenced directly.
        final DatabaseReference minhaRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://your-project-id.firebaseio.com/seguidores/" + FirebaseAuth.getInstance().getCurrentUser().getUid());

        final AdaptadorCriarConversa adaptadorCriarConversa = new AdaptadorCriarConversa(usuarios, this);
        recyclerView.setHasFixedSize(true);

        //ScaleInAnimationAdapter é um wrapper da biblioteca de recycler use esse wrapper p/ seu adaptador e ele fará o resto
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(adaptadorCriarConversa);
        scaleAdapter.setInterpolator(new OvershootInterpolator());
        scaleAdapter.setDuration(800);
        // With first-only turned off, items are animated whenever they are bound, not just when
        // they first appear; each animation lasts 800 ms with an overshoot.
        scaleAdapter.setFirstOnly(false);
        recyclerView.setAdapter(scaleAdapter);


        // Detaching first keeps only one seguidores listener live at a time; without it, each
        // keystroke would leave another listener filling a list the view no longer shows.
        if (seguidoresQuery != null) {
            seguidoresQuery.removeEventListener(seguidoresListener);
        }
        // Children are delivered ordered by their uid field.
        seguidoresQuery = minhaRef.orderByChild("uid");
        // Unlike a single read, this listener fires now and again on each change under the node
        // until it is detached.
        seguidoresListener = seguidoresQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A repeated delivery starts again from an empty list, so the grid is rebuilt from
                // the current followers.
                usuarios.clear();
                adaptadorCriarConversa.notifyDataSetChanged();
                // With no followers, no profile read is started, so the progress view has to be
                // hidden here; otherwise the first profile callback hides it.
                if (!dataSnapshot.hasChildren()) {
                    prog.setVisibility(View.GONE);
                }

                for (final DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    // Entries that do not map to a Seguidor are skipped.
                    Seguidor seguidor = snapshot.getValue(Seguidor.class);
                    if (seguidor == null) {
                        continue;
                    }
                    // A one-element array serves as a mutable flag; the lookup relies on
                    // Seguidor.equals against the profiles already listed.
                    final boolean[] achou = {false};
                    try {
                        for (int i = 0; i < usuarios.size(); i++) {
                            if (seguidor.equals(usuarios.get(i))) {
                                achou[0] = true;
                                break;
                            }
                        }
                    } catch (Exception ignore) {

                    }
                    if (!achou[0]) {

                        final DatabaseReference refUsuario = FirebaseDatabase.getInstance().getReferenceFromUrl("https://your-project-id.firebaseio.com/users/" + seguidor.getUid());
                        // Every path through the callback below detaches it after its first
                        // delivery, so it acts as a one-time read of the profile.
                        refUsuario.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Usuario usuario = dataSnapshot.getValue(Usuario.class);
                                prog.setVisibility(View.GONE);
                                // A missing profile adds nothing, and the listener is still
                                // detached.
                                if (usuario == null) {
                                    refUsuario.removeEventListener(this);
                                    return;
                                }

                                // The literal "-" is the no-filter marker, so a search for "-"
                                // also lists every follower.
                                if (filtro.equals("-")) {
                                    // Two follower entries, or a repeated delivery, can resolve to
                                    // a profile that is already listed; Usuario.equals decides,
                                    // and a match is not added again.
                                    final boolean[] achou1 = {false};
                                    try {
                                        for (int i = 0; i < usuarios.size(); i++) {
                                            if (usuario.equals(usuarios.get(i))) {
                                                achou1[0] = true;
                                                break;
                                            }
                                        }
                                    } catch (Exception ignore) {

                                    }
                                    if (!achou1[0]) {
                                        usuarios.add(usuario);
                                        // The new item is at the last index: a list of 2 grows to
                                        // 3, and position 2 is announced.
                                        adaptadorCriarConversa.notifyItemInserted(usuarios.size() - 1);
                                        // The progress view is hidden once any profile arrives,
                                        // whether or not it is added.
                                        prog.setVisibility(View.GONE);
                                    }
                                    refUsuario.removeEventListener(this);

                                } else {
                                    final boolean[] achou1 = {false};
                                    try {
                                        for (int i = 0; i < usuarios.size(); i++) {
                                            if (usuario.equals(usuarios.get(i))) {
                                                achou1[0] = true;
                                                break;
                                            }
                                        }
                                    } catch (Exception ignore) {

                                    }
                                    // The listener is detached after the first delivery, whether
                                    // or not the profile matches.
                                    if (!achou1[0])
                                        if (usuario.getNickname().contains(filtro)) {
                                            // The match is a case-sensitive substring test on the
                                            // nickname, so "an" matches "Juliana" but not "Ana".
                                            usuarios.add(usuario);
                                            adaptadorCriarConversa.notifyDataSetChanged();
                                            adaptadorCriarConversa.notifyItemInserted(usuarios.size() - 1);
                                            prog.setVisibility(View.GONE);
                                        }
                                    refUsuario.removeEventListener(this);
                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }
            }

            // If the followers read is cancelled, nothing is listed and the progress view stays as
            // it is.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    @Override
    protected void onDestroy() {
        // Only the seguidores listener needs detaching here; each profile listener detaches itself
        // after its first delivery.
        if (seguidoresQuery != null) {
            seguidoresQuery.removeEventListener(seguidoresListener);
        }
        super.onDestroy();
    }

    /**
     * Replaces the action bar title with the titulo_cursivo view. The theme must supply an action
     * bar, because getSupportActionBar is used without a check.
     */
    private void configuraBarra() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.titulo_cursivo, null);

        TextView title = (TextView) v.findViewById(R.id.title);
        // The title text is the app_name string followed by " Contatos".
        title.setText(String.format("%s Contatos", getResources().getText(R.string.app_name)));

        getSupportActionBar().setCustomView(v);
        getSupportActionBar().setElevation(4f);
    }

}
