package dws.spotparty.objetos;

import android.content.Context;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A round ImageView for the layouts (add_grupo in activity_main, iv2 in cartao_convidados_perfil).
 */
public class ImageViewRedonda extends CircleImageView {

    public ImageViewRedonda(Context context) {
        super(context);
    }

    public ImageViewRedonda(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewRedonda(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
