package dws.spotparty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** Test support: fresh stand-in state, a signed-in user, and reads and writes of the tree. */
public final class Apoio {
    private Apoio() {
    }

    public static void limpa() {
        FirebaseAuth.reset();
        FirebaseDatabase.reset();
        poe("atualiza", mapa("notifica", "0", "versao", "1"));
    }

    /** Signs in a new account whose users/<uid> holds the given pairs; returns the uid. */
    public static String entra(String email, String... pares) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "segredo1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> usuario = mapa("uid", uid, "userEmail", email, "avatarId", "666");
        usuario.putAll(mapa(pares));
        poe("users/" + uid, usuario);
        return uid;
    }

    public static Map<String, Object> mapa(String... pares) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < pares.length; i += 2) m.put(pares[i], pares[i + 1]);
        return m;
    }

    public static void poe(String caminho, Object valor) {
        FirebaseDatabase.getInstance().getReference().child(caminho).setValue(valor);
        anda();
    }

    public static Object le(String caminho) {
        final Object[] valor = {null};
        FirebaseDatabase.getInstance().getReference().child(caminho).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                valor[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        anda();
        return valor[0];
    }

    public static void anda() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    public static void espera(Callable<Boolean> condicao) throws Exception {
        for (long fim = System.currentTimeMillis() + 10000; !condicao.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > fim) throw new AssertionError("timed out");
            anda();
        }
    }

    /** Picks a new picture in the cropper stand-in for the crop the screen started, and hands the screen its result. */
    public static void corta(Activity tela) throws Exception {
        Intent corte = shadowOf(tela).getNextStartedActivityForResult().intent;
        File foto = File.createTempFile("foto", ".png");
        try (FileOutputStream saida = new FileOutputStream(foto)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        Activity cortador = Robolectric.buildActivity(CropImageActivity.class, corte).setup().get();
        ShadowActivity c = shadowOf(cortador);
        c.receiveResult(c.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        espera(cortador::isFinishing);
        shadowOf(tela).receiveResult(corte, c.getResultCode(), c.getResultIntent());
    }

    /** Outside hosts the app names (Picasso's images) go to a closed local port; 127.* stays direct. */
    static {
        for (String p : new String[]{"http", "https"}) {
            System.setProperty(p + ".proxyHost", "127.0.0.1");
            System.setProperty(p + ".proxyPort", "9");
        }
    }
}
