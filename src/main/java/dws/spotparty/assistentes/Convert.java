package dws.spotparty.assistentes;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Collections;

/**
 * Draws a text as a barcode (a QR code for the ticket); margem is the quiet zone in modules.
 */
public class Convert {

    private final String texto;
    private final int margem;

    public Convert(String texto, int margem) {
        this.texto = texto;
        this.margem = margem;
    }

    public Bitmap criarQR(BarcodeFormat formato, int largura, int altura) throws WriterException {
        BitMatrix m = new MultiFormatWriter().encode(texto, formato, largura, altura, Collections.singletonMap(EncodeHintType.MARGIN, margem));
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                pixels[y * m.getWidth() + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
