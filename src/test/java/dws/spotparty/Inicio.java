package dws.spotparty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import dws.spotparty.interfaces.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (mvn -B -q test -Dtest=Inicio): the stand-in servers, the launcher, the screen it opens,
 * saved to target/inicio.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Inicio {

    @Test
    @SuppressWarnings("unchecked")
    public void inicio() throws Exception {
        System.setProperty("spotparty.servidor", servidores.Servidores.iniciar(0));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent proxima = shadowOf(splash).getNextStartedActivity();
        Class<Activity> tela = (Class<Activity>) Class.forName(proxima.getComponent().getClassName());
        View decor = Robolectric.buildActivity(tela, proxima).setup().get().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap imagem = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(imagem));
        try (FileOutputStream saida = new FileOutputStream("target/inicio.png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("Inicio: " + tela.getSimpleName() + " -> target/inicio.png");
    }
}
