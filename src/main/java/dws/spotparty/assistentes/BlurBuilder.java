package dws.spotparty.assistentes;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * A blurred, scaled-down copy of a bitmap for backgrounds.
 */
public class BlurBuilder {

    private static final float ESCALA = 0.4f;
    private static final float RAIO = 7.5f;

    public static Bitmap blur(Context context, Bitmap imagem) {
        int largura = Math.max(1, Math.round(imagem.getWidth() * ESCALA));
        int altura = Math.max(1, Math.round(imagem.getHeight() * ESCALA));
        Bitmap entrada = Bitmap.createScaledBitmap(imagem, largura, altura, false);
        Bitmap saida = Bitmap.createBitmap(entrada);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation in = Allocation.createFromBitmap(rs, entrada);
        Allocation out = Allocation.createFromBitmap(rs, saida);
        blur.setRadius(RAIO);
        blur.setInput(in);
        blur.forEach(out);
        out.copyTo(saida);
        rs.destroy();
        return saida;
    }
}
