package dws.spotparty.interfaces;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import dws.spotparty.Apoio;
import dws.spotparty.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IngressoActivityTest {

    // My ticket shows my name, cpf, the event date and a QR of the purchase time; "salva" saves it to the gallery and notifies.
    @Test
    public void mostraESalva() throws Exception {
        Apoio.limpa();
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "firstName", "Ana", "cpf", "12.345.678-9");
        File foto = File.createTempFile("evento", ".png");
        try (FileOutputStream saida = new FileOutputStream(foto)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        Apoio.poe("eventos/101", Apoio.mapa("codigo", "101", "nome", "Forró", "data", "20/5/2099", "end", "",
                "imagem", Uri.fromFile(foto).toString()));
        Apoio.poe("tempo/" + eu + "/c1", Apoio.mapa("codigoEvento", "101", "tempoCompra", "1700000000", "pago", "2", "codigoUser", eu));
        AppCompatActivity lista = Robolectric.buildActivity(IngressosActivity.class, Apoio.doPerfil(R.id.abrirIngressos)).setup().get();
        RecyclerView recycler = lista.findViewById(R.id.recycler);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 2000);
        recycler.getChildAt(0).performClick();
        Intent aberta = shadowOf(lista).getNextStartedActivity();
        AppCompatActivity tela = Robolectric.buildActivity(IngressoActivity.class, aberta).setup().get();
        Apoio.anda();
        assertEquals("Ana", ((TextView) tela.findViewById(R.id.nome)).getText().toString());
        assertEquals("12.345.678-9", ((TextView) tela.findViewById(R.id.cpf)).getText().toString());
        assertEquals("20/5/2099", ((TextView) tela.findViewById(R.id.data)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) tela.findViewById(R.id.qr)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("1700000000", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
        tela.findViewById(R.id.salva).performClick();
        NotificationManager nm = (NotificationManager) tela.getSystemService(Context.NOTIFICATION_SERVICE);
        Apoio.espera(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(nm).getNotification(1) != null;
        });
        assertEquals("Ingresso Salvo", shadowOf(shadowOf(nm).getNotification(1)).getContentTitle());
        File[] salvos = new File(Environment.getExternalStorageDirectory(), "DCIM/SpotParty").listFiles();
        assertEquals(1, salvos.length);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(salvos[0].getPath()));
        assertTrue(tela.isFinishing());
    }
}
