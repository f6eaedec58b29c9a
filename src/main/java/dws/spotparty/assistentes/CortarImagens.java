package dws.spotparty.assistentes;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Opens the image picker and crop screen; the result comes back to onActivityResult as
 * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, in the fragment when one is given with usarFragmento.
 */
public class CortarImagens {

    public static void cortar(Context context, Fragment fragmento, boolean usarFragmento, CropImageView.CropShape forma) {
        CropImage.ActivityBuilder cortador = CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).setCropShape(forma);
        if (fragmento != null && usarFragmento) {
            cortador.start(context, fragmento);
        } else {
            cortador.start((Activity) context);
        }
    }
}
