/*
 * Shows a match screen between the signed-in user and another user, whose uid arrives as the "uid"
 * intent extra. Listeners on both users' database nodes load both avatars with Picasso and put the
 * other user's first name into the message, and onDestroy removes both listeners. Both buttons run
 * verificaChat, which reads the current user's mensagens once. It reuses an existing chat with
 * that uid, or else creates a chat group keyed by the current time in seconds, adds both users as
 * members, and writes under each user a mensagens entry that points at the other. The message
 * button can open MensagemActivity; the back button closes the screen.
 */
package dws.spotparty.interfaces;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import dws.spotparty.R;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.objetos.Grupo;
import dws.spotparty.objetos.Mensagem;
import dws.spotparty.objetos.Usuario;
import dws.spotparty.objetos.UsuarioGrupo;

import java.util.HashMap;
import java.util.Map;

public class CombinacaoActivity extends AppCompatActivity{

    /**
     * Held per instance. The listeners below read it when they fire, not
     * when they are registered.
     */
    private String CODIGO;

    /**
     * Each reference is kept alongside its listener so the pair can be unregistered later.
     * refOutro and listenerOutro are replaced together every time the current user's node changes.
     */
    private DatabaseReference refUsuario;
    private ValueEventListener listenerUsuario;
    private DatabaseReference refOutro;
    private ValueEventListener listenerOutro;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combinacao);

        getSupportActionBar().hide();
        final TextView msg = (TextView) findViewById(R.id.msg);
        final TextView voltar = (TextView) findViewById(R.id.voltar);
        final TextView mensagem = (TextView) findViewById(R.id.mensagem);
        final TextView bom = (TextView) findViewById(R.id.bom);
        final CircleImageView iv = (CircleImageView) findViewById(R.id.iv);
        final CircleImageView iv2 = (CircleImageView) findViewById(R.id.iv2);

        // The other user's uid; every path below that concerns the other user is built from it.
        CODIGO = getIntent().getStringExtra("uid");

        // Each view gets its own Animation instance from anim, so the three animations run
        // independently.
        anim(iv);
        anim(iv2);
        anim(bom);

        // This listener stays active until destroy, and each change to the current user's node
        // replaces the listener on the other user's node.
        refUsuario = FirebaseDatabase.getInstance().getReferenceFromUrl("https://database.example/users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        listenerUsuario = refUsuario.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // Captured as final by the inner listener, so the current user's avatar always
                // comes from the snapshot that created that inner listener.
                final Usuario usuario = dataSnapshot.getValue(Usuario.class);
                // Removing the old listener before adding a new one keeps at most one listener on
                // the other user's node.
                if (listenerOutro != null) {
                    refOutro.removeEventListener(listenerOutro);
                }
                refOutro = FirebaseDatabase.getInstance().getReferenceFromUrl("https://database.example/users/" + CODIGO);
                listenerOutro = refOutro.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot outroDataSnapshot) {
                        final Usuario outroUsuario = outroDataSnapshot.getValue(Usuario.class);
                        // Both images are reloaded and resized to 200 by 200 pixels on every
                        // change to the other user's node.
                        Picasso.with(CombinacaoActivity.this).load(usuario.getAvatarId()).resize(200, 200).into(iv);
                        Picasso.with(CombinacaoActivity.this).load(outroUsuario.getAvatarId()).resize(200, 200).into(iv2);
                        msg.setText(String.format("Você e %s querem sair juntos!", outroUsuario.getFirstName()));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        mensagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true: the chat is opened whether it already existed or has just been created.
                verificaChat(CODIGO, true);
            }
        });

        voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false: a new chat is created without being opened. finish runs right after this
                // call returns, while the database read inside verificaChat is still pending.
                verificaChat(CODIGO, false);
                finish();
            }
        });
    }

    /**
     * Looks for an entry under the current user's mensagens whose uid equals id and, if found,
     * opens it with its mid as "codigo". Otherwise it creates a group and cross-references, and
     * opens the chat only when abrirChat is true.
     */
    private void verificaChat(final String id, final boolean abrirChat){
        final DatabaseReference refMensagens = FirebaseDatabase.getInstance().getReferenceFromUrl("https://database.example/users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/mensagens/");
        // Used as a one-shot read: the listener removes itself at the end of its first
        // onDataChange.
        refMensagens.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Set when an existing entry for this uid is found, so that no new group is
                // created.
                boolean v = false;
                for (DataSnapshot user : dataSnapshot.getChildren()) {
                    Mensagem mensagem = user.getValue(Mensagem.class);
                    // The first matching entry wins because of the break.
                    if(mensagem.getUid().equals(id)){
                        v = true;
                        Intent intent = new Intent(CombinacaoActivity.this, MensagemActivity.class);
                        intent.putExtra("codigo",String.valueOf(mensagem.getMid()));
                        startActivity(intent);
                        // Runs for both buttons, so an existing chat is opened even when abrirChat
                        // is false.
                        finish();
                        break;
                    }
                }
                if(!v){
                    // The chat code is the current time in whole seconds; for example, 12,345,678
                    // ms gives 12345. The same value keys the group and is stored as mid in both
                    // mensagens entries.
                    long tsLong = System.currentTimeMillis()/1000;
                    criarGrupo(tsLong, FirebaseAuth.getInstance().getCurrentUser().getUid(), id);
                    // Mirror entries, one under each user and keyed by the other user's uid, so a
                    // later verificaChat from either side finds the chat.
                    criarRefMensgagem(String.valueOf(tsLong), FirebaseAuth.getInstance().getCurrentUser().getUid(), id);
                    criarRefMensgagem(String.valueOf(tsLong), id, FirebaseAuth.getInstance().getCurrentUser().getUid());
                    if(abrirChat){
                        Intent intent = new Intent(CombinacaoActivity.this, MensagemActivity.class);
                        intent.putExtra("codigo",String.valueOf(tsLong));
                        startActivity(intent);
                    }
                }
                // Without this removal, the mensagens entries written just above would fire the
                // listener again and rerun the search.
                refMensagens.removeEventListener(this);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Both listeners must be unregistered here, or they keep firing and updating views after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (listenerUsuario != null) {
            refUsuario.removeEventListener(listenerUsuario);
        }
        if (listenerOutro != null) {
            refOutro.removeEventListener(listenerOutro);
        }
        super.onDestroy();
    }

    /**
     * The interpolator's two arguments are passed as literals to InterpoladorAnimacao; the
     * animation itself comes from R.anim.image_click.
     */
    public void anim(View p){
        final Animation shake = AnimationUtils.loadAnimation(this, R.anim.image_click);
        shake.setInterpolator(new InterpoladorAnimacao(0.3, 35.0));
        p.startAnimation(shake);
    }

    /**
     * Writes {mid, uid} to users/<uidUsuario>/mensagens/<uidOutro>. Because the key is the other
     * user's uid, repeating the call for the same pair overwrites that one entry instead of adding
     * another.
     */
    private void criarRefMensgagem(final String mid, String uidUsuario, final String uidOutro){
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReferenceFromUrl("https://database.example/users/" + uidUsuario);
        Map<String, Object> map = new HashMap<>();
        map.put("mid", mid);
        map.put("uid", uidOutro);
        databaseReference.child("mensagens").child(uidOutro).updateChildren(map);
    }

    /**
     * Stores a "chat" group with empty name, image and description at grupos/<tsLong>. Members are
     * added only after this write succeeds; onComplete runs on success and on failure alike.
     */
    private void criarGrupo(final long tsLong, final String uidCriador, final String id){
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReferenceFromUrl("https://database.example/grupos/");
        final Grupo grupo = new Grupo();
        grupo.setNome("");
        grupo.setCodigo(String.valueOf(tsLong));
        grupo.setImagem("");
        grupo.setUid(uidCriador);
        grupo.setTipo("chat");
        grupo.setDescricao("");
        // The child key is the same seconds value that is stored in the group's codigo field.
        databaseReference.child(String.valueOf(tsLong)).updateChildren(grupo.toMap()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull final Task<Void> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                // Both members, creator included, get the role "user".
                criarUsuarioGrupo(FirebaseAuth.getInstance().getCurrentUser().getUid(), String.valueOf(tsLong), "user");
                criarUsuarioGrupo(id, String.valueOf(tsLong), "user");
            }
        });
    }

    /**
     * Writes one membership record at gruposUsers/<gid>/<uid>, so each member appears once per
     * group and a repeat write updates that record.
     */
    private void criarUsuarioGrupo(String uid, String gid, String funcao){
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReferenceFromUrl("https://database.example/gruposUsers/");
        UsuarioGrupo usuarioGrupo = new UsuarioGrupo();
        usuarioGrupo.setUid(uid);
        usuarioGrupo.setFuncao(funcao);
        usuarioGrupo.setGid(String.valueOf(gid));
        databaseReference.child(usuarioGrupo.getGid()).child(usuarioGrupo.getUid()).updateChildren(usuarioGrupo.toMap());
    }
}
