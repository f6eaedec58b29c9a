package dws.spotparty.objetos;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView drawn inside the largest circle that fits it (add_grupo, iv2 in the layouts).
 */
public class ImageViewRedonda extends AppCompatImageView {

    private final Path circulo = new Path();

    public ImageViewRedonda(Context context) {
        super(context);
    }

    public ImageViewRedonda(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewRedonda(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circulo.reset();
        circulo.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(circulo);
        super.onDraw(canvas);
    }
}
