/*
 * Shows a modal loading indicator: a dialog with a semi-transparent white window background and a
 * rotating image. The layout is inflated once in the constructor and reused. Each create call
 * detaches it from any earlier dialog, sets it on the builder and makes a new AlertDialog. show
 * creates and displays that dialog and keeps it, so dismiss and isShowing act on the most recently
 * shown one. setCancelable must be called before show, or create, to take effect.
 */
package br.com.obnelia.pslibs.ui;

import br.com.obnelia.pslibs.checkout_in_app.R;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class PSLoadingUI {

    private AlertDialog.Builder mBuilder;
    /**
     * Inflated once and shared by every dialog this object creates.
     */
    private View root;

    private boolean cancelable;
    /**
     * Dialog from the last show call. It is cleared by dismiss, so a later dismiss does nothing.
     */
    private Dialog dialog;

    public PSLoadingUI(final Context context) {
        mBuilder = new AlertDialog.Builder(context, R.style.PagSeguroUI_Loading);
        root = getInflater().inflate(R.layout.pagseguro_ui_loading, null, false);
    }

    private LayoutInflater getInflater() {
        return (LayoutInflater) mBuilder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public AlertDialog create() {

        build();

        // Touch-to-dismiss is installed only when cancelable. It dismisses the dialog returned
        // here.
        final AlertDialog[] created = new AlertDialog[1];
        // The touch-to-dismiss listener is attached only when cancelable was set before this call.
        if (isCancelable()) {

            mBuilder.setCancelable(cancelable);
            root.findViewById(R.id.loading_container).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    if (created[0] != null) {
                        created[0].dismiss();
                    }
                    // Returning false leaves the touch event unconsumed, so the rest of the
                    // dispatch still proceeds.
                    return false;
                }
            });
        }

        final AlertDialog dialog = mBuilder.create();
        // Filled in after the listener is created. The listener checks for null, so a touch before
        // this point does nothing.
        created[0] = dialog;

        final ImageView img = (ImageView) root.findViewById(R.id.img_loading);
        // Posting defers the animation start to a later pass on the view's message queue, after
        // this call returns.
        img.post(new Runnable() {

            @Override
            public void run() {

                final Animation anim = AnimationUtils.loadAnimation(img.getContext(), R.anim.anim_loading_rotation);
                img.startAnimation(anim);
            }
        });

        return dialog;
    }

    private View build() {
        // A view can have only one parent, so the shared root is removed from a previous dialog's
        // container before being set on the builder again.
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        mBuilder.setView(root);
        return root.findViewById(R.id.close_button);
    }

    private boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(final boolean value) {
        cancelable = value;
    }

    public void show() {

        dialog = create();

        final Drawable backgroundColor = new ColorDrawable(Color.WHITE);
        // Alpha 130 out of 255 makes the white background roughly half opaque, so the screen
        // behind stays partly visible.
        backgroundColor.setAlpha(130);

        dialog.getWindow().setBackgroundDrawable(backgroundColor);
        // Back-key and outside-touch cancelling follow the same flag as the touch-to-dismiss
        // listener.
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void dismiss() {

        // Safe to call repeatedly: after the first dismiss the field is null and later calls do
        // nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Returns false when no dialog has been shown or it was dismissed through this object.
     * Otherwise the dialog's own state is reported.
     */
    public boolean isShowing() {

        if (dialog != null) {
            return dialog.isShowing();
        }

        return false;
    }
}
