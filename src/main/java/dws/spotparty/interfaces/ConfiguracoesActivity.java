/*
 * Settings screen that mirrors seven notification switches to string flags in the "loginPrefs"
 * preference group and offers account actions: delete, logout, share, contact, bug report and
 * terms. onCreate binds the views, builds the custom action bar, starts a realtime database
 * listener that fills the version label, sets each switch from its stored flag and only then
 * attaches the listeners that write the flags back. The database reference and its listener are
 * kept in fields so onDestroy can unregister the listener. The public one-View methods open other
 * screens, the share sheet, a browser page or a snackbar, each after playing the same click
 * animation.
 */
package dws.spotparty.interfaces;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import dws.spotparty.R;
import dws.spotparty.assistentes.InterpoladorAnimacao;
import dws.spotparty.assistentes.PreferenciasJSON;
import dws.spotparty.dialogos.DialogoExcluirConta;

import io.ghyeok.stickyswitch.widget.StickySwitch;

public class ConfiguracoesActivity extends AppCompatActivity {

    /**
     * Label that shows the installed app's version name and code once the database listener fires.
     */
    private TextView versao;
    /**
     * Each switch maps to one flag key: evento to configEvento, mensagem to configMensagem, and so
     * on through erro to configErro. RIGHT means the flag is "1" and LEFT means "0".
     */
    private StickySwitch evento, mensagem, comentario, seguidor, combinacao, atualizacao, erro;
    /**
     * Reference and listener are stored together because removeEventListener needs the same
     * listener instance that addValueEventListener returned.
     */
    private DatabaseReference refVersao;
    private ValueEventListener ouvinteVersao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes);

        versao = findViewById(R.id.versao);

        evento = findViewById(R.id.switch1);
        mensagem = findViewById(R.id.switch2);
        comentario = findViewById(R.id.switch3);
        seguidor = findViewById(R.id.switch4);
        combinacao = findViewById(R.id.switch5);
        atualizacao = findViewById(R.id.switch6);
        erro = findViewById(R.id.switch7);

        TextView excluir = findViewById(R.id.excluir);

        // Tapping the delete-account text plays the click animation and opens DialogoExcluirConta.
        // DialogFragment.show(ft, tag) commits the transaction itself, so no commit call follows.
        // The "purge" tag identifies the dialog in the fragment manager.
        excluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                anim(v);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                DialogoExcluirConta dialogo = DialogoExcluirConta.newInstance();
                dialogo.show(ft, "purge");

            }
        });

        // The order matters: setNotificacoes positions every switch before
        // carregaConfgNotificacoes attaches any listener. So the initial positioning happens while
        // no listener on this screen is registered to write preferences.
        configuraBarra();
        checarNovaVersao();
        setNotificacoes();
        carregaConfgNotificacoes();

    }

    @Override
    protected void onDestroy() {
        // Unregisters the version listener so the database stops calling back into a destroyed
        // activity and updating its label. refVersao is always assigned here because
        // checarNovaVersao runs unconditionally in onCreate.
        refVersao.removeEventListener(ouvinteVersao);
        super.onDestroy();
    }

    /**
     * Reads each flag as a string and puts the switch RIGHT only when the value equals "1". Any
     * other stored value leaves it LEFT, so configEvento = "1" gives RIGHT, while "0" or "true"
     * gives LEFT. The equals call is made on the value returned by getPref.
     */
    private void setNotificacoes() {

        if (PreferenciasJSON.getPref(this, "loginPrefs", "configEvento").equals("1")) {
            evento.setDirection(StickySwitch.Direction.RIGHT);
        } else {
            evento.setDirection(StickySwitch.Direction.LEFT);
        }

        if (PreferenciasJSON.getPref(this, "loginPrefs", "configMensagem").equals("1")) {
            mensagem.setDirection(StickySwitch.Direction.RIGHT);
        } else {
            mensagem.setDirection(StickySwitch.Direction.LEFT);
        }

        if (PreferenciasJSON.getPref(this, "loginPrefs", "configComentario").equals("1")) {
            comentario.setDirection(StickySwitch.Direction.RIGHT);
        } else {
            comentario.setDirection(StickySwitch.Direction.LEFT);
        }
        if (PreferenciasJSON.getPref(this, "loginPrefs", "configSeguidor").equals("1")) {
            seguidor.setDirection(StickySwitch.Direction.RIGHT);
        } else {
            seguidor.setDirection(StickySwitch.Direction.LEFT);
        }
        if (PreferenciasJSON.getPref(this, "loginPrefs", "configCombinacao").equals("1")) {
            combinacao.setDirection(StickySwitch.Direction.RIGHT);
        } else {
            combinacao.setDirection(StickySwitch.Direction.LEFT);
        }
        if (PreferenciasJSON.getPref(this, "loginPrefs", "configAtualizacao").equals("1")) {
            atualizacao.setDirection(StickySwitch.Direction.RIGHT);
        } else {
            atualizacao.setDirection(StickySwitch.Direction.LEFT);
        }
        if (PreferenciasJSON.getPref(this, "loginPrefs", "configErro").equals("1")) {
            erro.setDirection(StickySwitch.Direction.RIGHT);
        } else {
            erro.setDirection(StickySwitch.Direction.LEFT);
        }

    }

    /**
     * Registers one listener per switch. Each listener stores "0" when the switch moves LEFT and
     * "1" for any other direction. This keeps the stored values to exactly the two strings that
     * setNotificacoes compares against, so a toggle survives reopening the screen.
     */
    private void carregaConfgNotificacoes() {

        evento.setOnSelectedChangeListener(new StickySwitch.OnSelectedChangeListener() {
            @Override
            public void onSelectedChange(StickySwitch.Direction direction, String text) {
                if (direction.equals(StickySwitch.Direction.LEFT)) {
                    PreferenciasJSON.setPref(ConfiguracoesActivity.this, "loginPrefs", "configEvento", "0");
                } else {
                    PreferenciasJSON.setPref(ConfiguracoesActivity.this, "loginPrefs", "configEvento", "1");
                }
            }
        });

        mensagem.setOnSelectedChangeListener(new StickySwitch.OnSelectedChangeListener() {
            @Override
            public void onSelectedChange(StickySwitch.Direction direction, String text) {
                if (direction.equals(StickySwitch.Direction.LEFT)) {
                    PreferenciasJSON.setPref(ConfiguracoesActivity.this, "loginPrefs", "configMensagem", "0");
                } else {
                    PreferenciasJSON.setPref(ConfiguracoesActivity.this, "loginPrefs", "configMensagem", "1");
                }
            }
        });

        comentario.setOnSelectedChangeListener(new StickySwitch.OnSelectedChangeListener() {
            @Override
            public void onSelectedChange(StickySwitch.Direction direction, String text) {
                if (direction.equals(StickySwitch.Direction.LEFT)) {
                    PreferenciasJSON.setPref(ConfiguracoesActivity.this, "loginPrefs", "configComentario", "0");
                } else {
                    PreferenciasJSON.setPref(ConfiguracoesActivity.this, "loginPrefs", "configComentario", "1");
                }
            }
        });
        seguidor.setOnSelectedChangeListener(new StickySwitch.OnSelectedChangeListener() {
            @Override
            public void onSelectedChange(StickySwitch.Direction direction, String text) {
                if (direction.equals(StickySwitch.Direction.LEFT)) {
                    PreferenciasJSON.setPref(ConfiguracoesActivity.this, "loginPrefs", "configSeguidor", "0");
                } else {
                    PreferenciasJSON.setPref(ConfiguracoesActivity.this, "loginPrefs", "configSeguidor", "1");
                }
            }
        });
        combinacao.setOnSelectedChangeListener(new StickySwitch.OnSelectedChangeListener() {
            @Override
            public void onSelectedChange(StickySwitch.Direction direction, String text) {
                if (direction.equals(StickySwitch.Direction.LEFT)) {
                    PreferenciasJSON.setPref(ConfiguracoesActivity.this, "loginPrefs", "configCombinacao", "0");
                } else {
                    PreferenciasJSON.setPref(ConfiguracoesActivity.this, "loginPrefs", "configCombinacao", "1");
                }
            }
        });
        atualizacao.setOnSelectedChangeListener(new StickySwitch.OnSelectedChangeListener() {
            @Override
            public void onSelectedChange(StickySwitch.Direction direction, String text) {
                if (direction.equals(StickySwitch.Direction.LEFT)) {
                    PreferenciasJSON.setPref(ConfiguracoesActivity.this, "loginPrefs", "configAtualizacao", "0");
                } else {
                    PreferenciasJSON.setPref(ConfiguracoesActivity.this, "loginPrefs", "configAtualizacao", "1");
                }
            }
        });
        erro.setOnSelectedChangeListener(new StickySwitch.OnSelectedChangeListener() {
            @Override
            public void onSelectedChange(StickySwitch.Direction direction, String text) {
                if (direction.equals(StickySwitch.Direction.LEFT)) {
                    PreferenciasJSON.setPref(ConfiguracoesActivity.this, "loginPrefs", "configErro", "0");
                } else {
                    PreferenciasJSON.setPref(ConfiguracoesActivity.this, "loginPrefs", "configErro", "1");
                }
            }
        });

    }

    private void checarNovaVersao() {
        // The value at this node is never read. Its arrival only triggers filling the version
        // label. Because addValueEventListener stays registered until onDestroy, the label is
        // rewritten on the first load and on every later change to the node.
        refVersao = FirebaseDatabase.getInstance().getReferenceFromUrl("https://projeto-db.example/atualiza/");
        ouvinteVersao = refVersao.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Looks up this app's own package to read its version fields. The flags argument
                // of 0 asks for no extra package details.
                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException ignored) {
                }
                String versionName = pInfo.versionName;
                int versionCode = pInfo.versionCode;

                // Formats the label as "Versão name (code)", with the integer version code turned
                // into a string for the second placeholder.
                versao.setText(String.format("Versão %s (%s)", versionName, String.valueOf(versionCode)));

            }

            // Cancellation is ignored, so on a database error the label keeps whatever text the
            // layout gave it.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Replaces the default action bar title with an inflated custom view. The title is hidden and
     * the custom view is enabled, then the view is inflated without a parent, given the settings
     * string and installed. The elevation call adds a shadow under the bar.
     */
    private void configuraBarra() {

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.titulo_cursivo, null);
        TextView title = v.findViewById(R.id.title);
        title.setText(R.string.configura_es);
        getSupportActionBar().setCustomView(v);
        getSupportActionBar().setElevation(4);
        getSupportActionBar();
    }

    /**
     * Shared click feedback for every action on the screen. It loads the image_click animation,
     * swaps its interpolator for an InterpoladorAnimacao built with the values shown, and plays it
     * on the tapped view. The animation is reloaded on every call.
     */
    private void anim(View holder) {

        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.image_click);
        InterpoladorAnimacao interp = new InterpoladorAnimacao(0.2, 20);
        myAnim.setInterpolator(interp);
        holder.startAnimation(myAnim);

    }

    /**
     * Starts LoginActivity with NEW_TASK and CLEAR_TASK, which removes every activity in the
     * current task so Back cannot return to a signed-in screen. The logout and novo extras tell
     * the login screen how it was opened, and finish() ends this activity as well.
     */
    private void navigateToLogin() {

        Intent i = new Intent(this, LoginActivity.class);
        i.putExtra("logout", true);
        i.putExtra("novo", true);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();

    }

    /**
     * Public with a single View parameter, the shape Android requires for click handlers named in
     * layout XML. The same holds for contato, sair, bug and termos. This one sends a plain-text
     * share message with the store link and always shows a chooser titled "Share with".
     */
    public void compartilhar(View view) {
        anim(view);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Baixe agora mesmo o Spotparty na PlayStore! \n https://play.google.com/store/apps/details?id=dws.spotparty");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share with"));
    }

    public void contato(View view) {
        anim(view);
        // Shows the support address in a long snackbar anchored to the tapped view. The action is
        // labelled "Action" but has a null click listener.
        Snackbar.make(view, "suporte@contato.example", Snackbar.LENGTH_LONG).setAction("Action", null).show();
    }

    /**
     * Logs out by delegating to navigateToLogin after the click animation.
     */
    public void sair(View view) {
        anim(view);
        navigateToLogin();
    }

    /**
     * Opens the bug-report screen and finishes this one, so pressing Back there does not return to
     * the settings screen.
     */
    public void bug(View view) {
        anim(view);
        Intent i = new Intent(this, FalhasActivity.class);
        startActivity(i);
        finish();
    }

    public void termos(View view) {
        anim(view);
        // Opens the terms page with ACTION_VIEW, which hands the URL to whatever app handles web
        // links, usually a browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.loja-app.example/termos"));
        startActivity(browserIntent);
    }
}
