/*
 * Builds a full-screen AlertDialog that wraps a caller-supplied content view in a fixed layout
 * with a title and a close button. Builder collects the title, the content view and the icon
 * choice. create calls build, which inflates the frame, fills it, sets it on the underlying
 * AlertDialog.Builder and returns the close button. create then makes the dialog and wires that
 * button to dismiss it.
 */
package br.com.obnelia.pslibs.ui;

import br.com.obnelia.pslibs.checkout_in_app.R;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class FullscreenDialog {

    public static class Builder {

        private AlertDialog.Builder mBuilder;

        private View mView;
        private String mTitle = "";

        /**
         * Icon mode: -1 keeps the close button's image from the layout, -2 hides the button, and
         * any value of 0 or more is used as the drawable resource.
         */
        private int mIconResId = -1;

        public Builder(final Context context) {

            // Every dialog from this builder uses the library's full-screen dialog style.
            mBuilder = new AlertDialog.Builder(context, R.style.PagSeguroUI_FullDialog);
        }

        private LayoutInflater getInflater() {
            return (LayoutInflater) mBuilder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public Builder setView(final int resourceId) {

            // Inflated without a parent. build later adds it to the frame's content area with
            // MATCH_PARENT in both dimensions.
            mView = getInflater().inflate(resourceId, null, false);
            return this;
        }

        public Builder setIcon(@DrawableRes final int iconResourceId) {

            this.mIconResId = iconResourceId;
            return this;
        }

        public Builder hideIcon() {

            mIconResId = -2;
            return this;
        }

        public Builder setTitle(final String title) {

            this.mTitle = title;
            return this;
        }

        public Builder setTitle(@StringRes final int resourceId) {

            mTitle = mBuilder.getContext().getString(resourceId);
            return this;
        }

        public Builder setView(final View view) {

            this.mView = view;
            return this;
        }

        /**
         * build must run before mBuilder.create, because build is what puts the frame view on the
         * builder. Each call inflates a new frame around the same content view.
         */
        public AlertDialog create() {

            final View v = build();

            final AlertDialog dialog = mBuilder.create();
            // Tapping the close button dismisses this dialog. When the icon is hidden, the
            // listener is still set but the button is GONE.
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            return dialog;
        }

        private View build() {

            final View rootView = getInflater().inflate(R.layout.full_screen_dialog, null, false);

            ((TextView) rootView.findViewById(R.id.title_label)).setText(mTitle);
            ((ViewGroup) rootView.findViewById(R.id.dialog_content)).addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // A non-negative id replaces the image. -2 hides the button. Any other negative value,
            // such as the default -1, leaves the layout's image.
            if (mIconResId > -1) {
                ((ImageView) rootView.findViewById(R.id.close_button)).setImageResource(mIconResId);

            } else if (mIconResId == -2) {
                rootView.findViewById(R.id.close_button).setVisibility(View.GONE);
            }

            mBuilder.setView(rootView);

            // The close button is returned so that create can attach the dismiss action.
            return rootView.findViewById(R.id.close_button);
        }
    }
}
