/*
 * Chooses the slide animation for one side of a screen change and loads it through AnimationUtils
 * with the given context. The direction and the placement together pick one of four animation
 * resources. NEW is the incoming screen and OLD is the outgoing one.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.view.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import br.com.obnelia.pslibs.checkout_in_app.R;

public class ScreenTransition {

    public enum AnimationType {
        FORWARD,
        BACK
    }

    public enum ScreenPlacement {
        OLD,
        NEW
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Animation buildAnimator(AnimationType animationType, ScreenPlacement screenPlacement, Context ctx) {

        Animation screenAnimator;

        // FORWARD pairs slide_in_right for the new screen with slide_out_left for the old one, and
        // BACK uses the mirrored pair. Any value other than FORWARD, null included, takes the BACK
        // branch, and any placement other than NEW gets the outgoing animation.
        if (animationType == AnimationType.FORWARD) {
            screenAnimator = (screenPlacement == ScreenPlacement.NEW) ?
                    AnimationUtils.loadAnimation(ctx, R.anim.slide_in_right) :
                    AnimationUtils.loadAnimation(ctx, R.anim.slide_out_left);

        } else {
            screenAnimator = (screenPlacement == ScreenPlacement.NEW) ?
                    AnimationUtils.loadAnimation(ctx, R.anim.slide_in_left) :
                    AnimationUtils.loadAnimation(ctx, R.anim.slide_out_right);
        }

        return screenAnimator;
    }
}
