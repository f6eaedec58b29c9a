/*
 * Builds a labelled, single-line password input with a show/hide switcher, reusing the label,
 * counter, field, information and validation state inherited from FancyEditField. initialize reads
 * styled attributes and assembles the children top to bottom: the label (or a row of label plus
 * character counter when MaxLength is set), the inflated password container holding the EditText,
 * and the information text. Listeners on the EditText then drive everything else. Key and editor
 * actions move focus, text changes update the counter, label, switcher visibility and validity,
 * and focus loss can trigger validation. The switcher toggles password masking, and its caption is
 * kept across instance-state save and restore.
 */
package br.com.obnelia.pslibs.ui;

import br.com.obnelia.pslibs.checkout_in_app.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.obnelia.pslibs.ui.utils.StringUtils;

public class FancyPasswordField extends FancyEditField {

    /**
     * Switcher view inflated from the container layout; its caption flips between the show and
     * hide strings on each click and is saved with the instance state.
     */
    private TextView mPasswordSwitcher;
    /**
     * Caret position captured just before the input type is switched and reapplied right after, so
     * toggling masking does not move the caret.
     */
    private int cursorPosition;

    public FancyPasswordField(Context context) {
        super(context);
    }

    public FancyPasswordField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FancyPasswordField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FancyPasswordField(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must run once per view: it adds the children and attaches the listeners, and a second call
     * would add a second set.
     */
    @Override
    protected void initialize(AttributeSet attributes) {

        setOrientation(VERTICAL);
        setFocusable(true);

        // The TypedArray has to be recycled, so all attribute reads sit in the try and recycle is
        // in finally, even if a read throws.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attributes, R.styleable.FancyFieldAttrs, 0, 0);

        String hintText = null;
        String labelText = null;

        // -1 means "no style resource"; these values are passed unchanged to the TextView
        // constructors and setTextAppearance calls below.
        int counterStyle = -1;
        int fieldStyle = -1;
        int labelStyle = -1;
        int imputType = InputType.TYPE_CLASS_TEXT;

        try {

            counterStyle = a.getResourceId(R.styleable.FancyFieldAttrs_CounterStyle, -1);
            fieldStyle = a.getResourceId(R.styleable.FancyFieldAttrs_FieldStyle, -1);
            hintText = a.getString(R.styleable.FancyFieldAttrs_HintText);
            labelText = a.getString(R.styleable.FancyFieldAttrs_LabelText);
            labelStyle = a.getResourceId(R.styleable.FancyFieldAttrs_LabelStyle, -1);
            imputType = a.getInt(R.styleable.FancyFieldAttrs_android_inputType, InputType.TYPE_CLASS_TEXT);

            mErrorStyle = a.getResourceId(R.styleable.FancyFieldAttrs_ErrorStyle, -1);
            mInformationStyle = a.getResourceId(R.styleable.FancyFieldAttrs_InformationStyle, -1);
            // -1 means no length limit. This one value decides whether a counter row is built,
            // whether a LengthFilter is installed, and whether ON_FILL validation can ever fire.
            mMaxLength = a.getInteger(R.styleable.FancyFieldAttrs_MaxLength, -1);

            mDrawableIcon = a.getDrawable(R.styleable.FancyFieldAttrs_Icon);
            mInformationText = a.getString(R.styleable.FancyFieldAttrs_InformationText);

        } finally {

            a.recycle();
        }

        mLabel = new TextView(getContext(), null, labelStyle);
        mLabel.setTextAppearance(getContext(), labelStyle);
        mLabel.setText(labelText);
        // Child ids come from the hash of a prefix plus this view's id, so the label, field and
        // information views get ids that differ from one another.
        mLabel.setId(("Label." + getId()).hashCode());

        // With a limit, the label and counter share a horizontal row at weights 2 and 1, so the
        // label gets two thirds of the width and the counter one third.
        if (mMaxLength > -1) {

            mGroup = new LinearLayout(getContext());
            mGroup.setOrientation(HORIZONTAL);

            mCharCounter = new TextView(new ContextThemeWrapper(getContext(), counterStyle), null);
            mCharCounter.setTextAppearance(getContext(), counterStyle);

            // INVISIBLE rather than GONE keeps the row's height reserved while the field is empty,
            // so the field below does not jump when the text watcher reveals it.
            mGroup.setVisibility(View.INVISIBLE);
            mGroup.addView(mLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
            mGroup.addView(mCharCounter, new LayoutParams(0, LayoutParams.WRAP_CONTENT  , 1));

            addView(mGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        } else {

            // Without a counter, the bare label is hidden in the same way and shown once the field
            // has a value.
            mLabel.setVisibility(View.INVISIBLE);
            addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        // The EditText gets this view's own attribute set, themed with FieldStyle, so XML
        // attributes written for the compound view also reach the inner field.
        mField = new EditText(new ContextThemeWrapper(getContext(), fieldStyle), attributes, 0);
        mField.setSingleLine();
        mField.setHint(hintText);
        if (mMaxLength > -1) {
            // The filter caps typing at mMaxLength characters. ON_FILL validation compares against
            // the same number.
            mField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
        }

        mField.setTextAppearance(getContext(), fieldStyle);
        mField.setId(("Field." + getId()).hashCode());
        // Applies the android:inputType read above, which defaults to TYPE_CLASS_TEXT when the
        // attribute is absent.
        setInputType(imputType);

        mInformation = new TextView(getContext(), null, mInformationStyle);
        mInformation.setTextAppearance(getContext(), mInformationStyle);
        mInformation.setId(("Information." + getId()).hashCode());
        mInformation.setText(mInformationText);

        View passwordContainerView = LayoutInflater.from(getContext()).inflate(R.layout.fancy_password_field_container, null);
        LinearLayout passwordContainer = (LinearLayout) passwordContainerView.findViewById(R.id.fancy_field_password_container);
        mPasswordSwitcher = (TextView) passwordContainerView.findViewById(R.id.btn_fancy_password_switcher);
        int padding = getResources().getDimensionPixelOffset(R.dimen.fancy_password_field_padding);
        // Only the right edge gets padding, from a dimension resource. The other three sides are
        // zeroed.
        mField.setPadding(0, 0, padding, 0);
        passwordContainer.addView(mField);

        // Add order sets the vertical order: label or counter row, then the password container,
        // then the information text.
        addView(passwordContainerView);
        addView(mInformation, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mField.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Tab is consumed on both key down and key up, so the platform never handles it.
                // Focus moves only on ACTION_UP, which gives one move per press.
                if (keyCode == KeyEvent.KEYCODE_TAB) {

                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        putFocusOnNext();
                    }
                    return true;
                }

                return false;
            }
        });

        mField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // IME_ACTION_NEXT is only requested when a next-focus target existed at
                // initialisation; this handles it by moving focus the same way Tab does.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    FancyPasswordField.this.putFocusOnNext();
                    return true;
                }
                return false;
            }
        });

        mField.addTextChangedListener(new TextWatcher() {

            // Last text seen by this watcher, starting empty; it lets validity be reset only when
            // the text really changed.
            private String mOldString = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {

                if (mGroup != null) {

                    // The counter row is visible only while the field has a value. The counter
                    // shows the current length padded against a string of zeros as long as the
                    // maximum's digit count, followed by a slash and the maximum. For example, a
                    // maximum of 12 gives the pad "00" and a suffix of "/12".
                    mGroup.setVisibility(!StringUtils.isEmpty(getValue()) ? View.VISIBLE : View.INVISIBLE);

                    String zeros = String.valueOf(mMaxLength);
                    // new String(new char[n]) yields n NUL characters, which are replaced with '0'
                    // to form the pad.
                    zeros = new String(new char[zeros.length()]).replace("\0", "0");
                    String value = StringUtils.lpad(zeros, String.valueOf(s.length()));
                    String text = value + "/" + String.valueOf(mMaxLength);
                    mCharCounter.setText(text);

                }  else {
                    mLabel.setVisibility(!StringUtils.isEmpty(getValue()) ? View.VISIBLE : View.INVISIBLE);
                }

                // Any edit clears the current error before validation may set a new one.
                clearError();

                // Validity is reset only when the text differs from the last seen value and no
                // restore is in progress. The text restored from saved state therefore keeps its
                // earlier validity.
                if (mEnableValidationControl) {

                    if (!mOldString.equals(s.toString())) {

                        if (!mRestoring) {
                            mIsValid = false;
                        }
                        mOldString = s.toString();
                    }
                }

                // ON_TYPE validates on every change. ON_FILL validates only when the length equals
                // mMaxLength, so with no limit (-1) it never fires. ON_LOST_FOCUS is handled in
                // the focus listener below.
                if (mValidationType == ValidationType.ON_TYPE) {

                    onValidate();

                } else if (mValidationType == ValidationType.ON_FILL) {

                    if (mMaxLength == getValue().length()) {
                        onValidate();
                    }
                }

                // Cleared after every change, so only the first text change after a restore is
                // exempt from the validity reset.
                mRestoring = false;

                // The switcher is shown only while there is text. GONE also removes its space from
                // the container.
                if (s.toString().length() > 0) {
                    mPasswordSwitcher.setVisibility(View.VISIBLE);
                } else {
                    mPasswordSwitcher.setVisibility(View.GONE);
                }
            }
        });

        mField.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Once mDestroyed is set, focus changes no longer touch the label or trigger
                // validation.
                if (!mDestroyed) {

                    // The label's selected state mirrors field focus, letting label styles react
                    // to focus.
                    mLabel.setSelected(hasFocus);

                    if (mValidationType == ValidationType.ON_LOST_FOCUS && !hasFocus) {
                        onValidate();
                    }
                }
            }
        });

        if (getNextFocus() != null) {
            mField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }

        if (mDrawableIcon != null) {
            mField.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableIcon, null);
        }

        mPasswordSwitcher.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the exact combination TEXT plus TEXT_VARIATION_PASSWORD counts as masked.
                // Any other input type, including other password variations, takes the else branch
                // and gets masked.
                if (mField.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    cursorPosition = mField.getSelectionEnd();
                    setAsPassword(false);
                    mPasswordSwitcher.setText(getResources().getString(R.string.fancy_password_field_hide_password));
                    mField.setSelection(cursorPosition);
                } else {
                    cursorPosition = mField.getSelectionEnd();
                    setAsPassword(true);
                    mPasswordSwitcher.setText(getResources().getString(R.string.fancy_password_field_show_password));
                    mField.setSelection(cursorPosition);
                }
            }
        });
    }

    /**
     * ********************************** INSTANCE STATE
     * ***********************************/

    @Override
    protected Parcelable onSaveInstanceState() {
        // The cast requires the superclass state to be a Bundle. The key includes getId(), so
        // fields with different ids keep separate switcher captions.
        Bundle bundle = (Bundle) super.onSaveInstanceState();

        bundle.putString("PASSWORD_SWITCHER" + getId(), mPasswordSwitcher.getText().toString());

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        if (state instanceof Bundle) {

            Bundle bundle = (Bundle) state;
            // The caption is restored before the superclass restore. That restore then applies the
            // remaining state from the same bundle.
            mPasswordSwitcher.setText(bundle.getString("PASSWORD_SWITCHER" + getId()));
        }

        super.onRestoreInstanceState(state);
    }
}
