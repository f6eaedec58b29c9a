/*
 * A RadioButton whose text is rendered as HTML markup, while the raw, unparsed text is kept so it
 * survives instance-state save and restore. setText stores the raw value and passes the parsed
 * Spanned to the platform. Saving wraps the platform state and the raw text in one Bundle, and
 * restoring unwraps both and routes the text back through setText, so it is parsed again.
 */
package br.com.obnelia.pslibs.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class FancyRadioButton extends RadioButton {

    private final static String CONTROL_BACKUP = "CONTROL_BACKUP";
    private final static String TEXT_BACKUP = "TEXT_BACKUP";

    /**
     * Raw text as last passed to setText. Saving this instead of the displayed Spanned keeps the
     * markup, so it can be parsed again on restore.
     */
    private CharSequence mBuffer;

    public FancyRadioButton(final Context context) {
        super(context);
    }

    public FancyRadioButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FancyRadioButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FancyRadioButton(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        // The unparsed text is stored. A null text is passed on unparsed.
        this.mBuffer = text;
        super.setText(text == null ? null : Html.fromHtml(text.toString()), type);
    }

    @NonNull
    @Override
    public Parcelable onSaveInstanceState() {

        // The platform state and the raw text are nested under two keys. onRestoreInstanceState
        // reads back exactly these keys.
        final Bundle bundle = new Bundle();
        bundle.putParcelable(CONTROL_BACKUP, super.onSaveInstanceState());
        bundle.putCharSequence(TEXT_BACKUP, mBuffer);

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {

        Parcelable parcelable = state;
        // If the state is not one of this class's Bundles, it goes to the platform unchanged and
        // the text becomes empty.
        CharSequence buffer = "";

        if (state instanceof Bundle) {

            final Bundle b = (Bundle) state;
            buffer = b.getCharSequence(TEXT_BACKUP);
            parcelable = b.getParcelable(CONTROL_BACKUP);
        }

        super.onRestoreInstanceState(parcelable);
        // Text is set after the platform restore, so the re-parsed raw text replaces whatever text
        // the platform state carried.
        setText(buffer, BufferType.NORMAL);
    }
}
