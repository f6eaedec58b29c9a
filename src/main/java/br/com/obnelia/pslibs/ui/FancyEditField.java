/*
 * A vertical LinearLayout that builds a labelled, single-line text field from XML attributes: a
 * label row, with an optional character counter, then an EditText, then an information line, and
 * it forwards focus, input connection and saved state to that EditText. Every edit passes through
 * one TextWatcher that shows or hides the label, updates the counter, clears any shown error and,
 * depending on the ValidationType, calls the OnValidateListener; focus listeners handle
 * ON_LOST_FOCUS. Callers report results back through setError, clearError and setValid, and
 * hasErrors reads that state. Tab and the IME Next action move focus to the view that getNextFocus
 * finds after this field, scrolling it into view first.
 */
package br.com.obnelia.pslibs.ui;

import br.com.obnelia.pslibs.checkout_in_app.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.obnelia.pslibs.ui.utils.InputMask;
import br.com.obnelia.pslibs.ui.utils.StringUtils;

import java.util.ArrayList;

public class FancyEditField extends LinearLayout {

    /**
     * Created in initialize, so the context-only constructor leaves these null.
     */
    protected EditText mField;
    protected TextView mLabel;
    protected TextView mInformation;

    protected LinearLayout mGroup;
    protected TextView mCharCounter;
    /**
     * Set on detach; from then on the focus listener installed in initialize ignores events.
     */
    protected boolean mDestroyed;
    /**
     * With validation control on, mIsValid turns false on each real text change and stays false
     * until setValid; hasErrors reads both flags.
     */
    protected boolean mEnableValidationControl = false;
    protected boolean mIsValid = true;
    /**
     * The text watcher acts on ON_TYPE and ON_FILL and the focus listeners act on ON_LOST_FOCUS;
     * ON_DEMAND runs validation only through validate().
     */
    protected ValidationType mValidationType = ValidationType.ON_LOST_FOCUS;
    /**
     * A value of -1 means no length filter and no counter row; any other value is compared with
     * the value's length for ON_FILL.
     */
    protected int mMaxLength = -1;
    protected InputMask mMask;
    protected String mInformationText = "";
    protected OnValidateListener mOnValidateListener;
    protected Drawable mDrawableIcon;
    protected int mErrorStyle = -1;
    protected int mInformationStyle = -1;
    /**
     * Set after a state restore so the next text change leaves mIsValid alone; the text watcher
     * clears it again.
     */
    protected boolean mRestoring;
    protected static final int DEFAULT_INPUT_TYPE = InputType.TYPE_CLASS_TEXT;
    /**
     * Kept so onDetachedFromWindow can tell whether it must unset them on the EditText.
     */
    protected OnFocusChangeListener mOnFocusChangeListener;
    protected RightDrawableOnTouchListener mOnIconClickListener;

    public enum ValidationType {
        ON_LOST_FOCUS, // The validation occurs when the field lost the focus
        ON_FILL, // Validates whenever the field reaches its max length
        ON_TYPE, // Validates on any key pressed
        ON_DEMAND // The validation occurs only when called manually
    }

    public interface OnValidateListener {
        public void validate(FancyEditField field, String value, String unmaskedValue);
    }

    /**
     * Skips initialize, so no child views or listeners are created.
     */
    public FancyEditField(Context context) {
        super(context);
    }

    public FancyEditField(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FancyEditField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FancyEditField(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(attrs);
    }

    /**
     * Reads the attributes, adds the children in the order label row, field, information, then
     * wires key, editor, text and focus listeners; each attribute-taking constructor calls it
     * once.
     */
    protected void initialize(AttributeSet attrs) {
        final int labelStyle;
        final int fieldStyle;
        final int counterStyle;
        final String fieldHint;
        final String labelText;
        final int inputType;

        setOrientation(VERTICAL);
        setFocusable(true);

        // A TypedArray must be recycled, hence the finally block, so every value is copied out
        // before it runs.
        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.FancyFieldAttrs, 0, 0);

        try {
            counterStyle = attributes.getResourceId(R.styleable.FancyFieldAttrs_CounterStyle, -1);
            fieldStyle = attributes.getResourceId(R.styleable.FancyFieldAttrs_FieldStyle, -1);
            fieldHint = attributes.getString(R.styleable.FancyFieldAttrs_HintText);
            labelText = attributes.getString(R.styleable.FancyFieldAttrs_LabelText);
            labelStyle = attributes.getResourceId(R.styleable.FancyFieldAttrs_LabelStyle, -1);
            // Reads android:inputType from the same attribute set, falling back to plain text.
            inputType = attributes.getInt(R.styleable.FancyFieldAttrs_android_inputType, DEFAULT_INPUT_TYPE);

            mErrorStyle = attributes.getResourceId(R.styleable.FancyFieldAttrs_ErrorStyle, -1);
            mInformationStyle = attributes.getResourceId(R.styleable.FancyFieldAttrs_InformationStyle, -1);
            mMaxLength = attributes.getInteger(R.styleable.FancyFieldAttrs_MaxLength, -1);
            mDrawableIcon = attributes.getDrawable(R.styleable.FancyFieldAttrs_Icon);
            mInformationText = attributes.getString(R.styleable.FancyFieldAttrs_InformationText);
        } finally {
            attributes.recycle();
        }

        mLabel = new TextView(getContext(), null, labelStyle);

        mLabel.setTextAppearance(getContext(), labelStyle);
        mLabel.setText(labelText);
        // Child ids are hashes of a prefix plus the container's id, which comes from the XML
        // during construction, so each part gets its own id derived from the container's.
        mLabel.setId(("Label." + getId()).hashCode());

        // With a max length the label shares a horizontal row with the counter (weights 2 to 1, so
        // the label gets two thirds of the width) and the whole row starts hidden; otherwise only
        // the label is hidden. INVISIBLE keeps the space, so the field does not shift when the
        // label appears.
        if (mMaxLength > -1) {
            mGroup = new LinearLayout(getContext());
            mGroup.setOrientation(HORIZONTAL);

            mCharCounter = new TextView(new ContextThemeWrapper(getContext(), counterStyle), null);
            mCharCounter.setId(("Counter." + getId()).hashCode());
            mCharCounter.setTextAppearance(getContext(), counterStyle);

            mGroup.setVisibility(View.INVISIBLE);
            mGroup.addView(mLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2f));
            mGroup.addView(mCharCounter, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

            addView(mGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            mLabel.setVisibility(View.INVISIBLE);
            addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        // The EditText gets the same AttributeSet, so the XML attributes also apply to it; the
        // setId below replaces the id it would otherwise take from them.
        mField = new EditText(new ContextThemeWrapper(getContext(), fieldStyle), attrs, 0);
        mField.setSingleLine();
        mField.setHint(fieldHint);

        // The filter uses the length read here; later setMaxLength or addMask calls leave it
        // unchanged.
        if (mMaxLength > -1)
            mField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});

        mField.setTextAppearance(getContext(), fieldStyle);
        mField.setId(("Field." + getId()).hashCode());

        setInputType(inputType);

        mInformation = new TextView(getContext(), null, mInformationStyle);

        mInformation.setTextAppearance(getContext(), mInformationStyle);
        mInformation.setId(("Information." + getId()).hashCode());
        mInformation.setText(mInformationText);

        addView(mField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mInformation, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Tab is consumed on both key down and key up so the default focus traversal does not also
        // run; focus moves only on key up, once per press.
        mField.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                if (keyCode == KeyEvent.KEYCODE_TAB) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) putFocusOnNext();

                    return true;
                }

                return false;
            }
        });

        mField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    putFocusOnNext();
                    return true;
                }

                return false;
            }
        });

        mField.addTextChangedListener(new TextWatcher() {

            // Last text seen while validation control was on; a change that yields the same text
            // does not clear mIsValid.
            private String mOldString = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The counter row exists only when a max length was set; otherwise the bare label
                // is toggled.
                if (mGroup != null) {
                    mGroup.setVisibility(StringUtils.isEmpty(getValue()) ? View.INVISIBLE : View.VISIBLE);

                    // Builds a template of zeros as wide as the max length's digits: for max
                    // length 10 the template is "00", StringUtils.lpad combines it with the
                    // current length, and "/10" is appended.
                    final String maxLengthText = String.valueOf(mMaxLength);
                    final char[] zeroChars = new char[maxLengthText.length()];

                    String fieldLen = new String(zeroChars).replace("\0", "0");

                    fieldLen = StringUtils.lpad(fieldLen, String.valueOf(s.length()));

                    final String counterField = fieldLen + "/" + String.valueOf(mMaxLength);

                    mCharCounter.setText(counterField);
                } else {
                    mLabel.setVisibility(StringUtils.isEmpty(getValue()) ? View.INVISIBLE : View.VISIBLE);
                }

                // Any edit wipes a message shown by setError and restores the information text.
                clearError();

                if (mEnableValidationControl && !mOldString.equals(s.toString())) {
                    if (!mRestoring) {
                        mIsValid = false;
                    }

                    mOldString = s.toString();
                }

                if (mValidationType == ValidationType.ON_TYPE) {
                    onValidate();
                } else if (mValidationType == ValidationType.ON_FILL) {
                    // With mMaxLength at -1 this never matches, so ON_FILL needs a max length from
                    // the attribute, setMaxLength or addMask.
                    if (mMaxLength == getValue().length()) {
                        onValidate();
                    }
                }

                // The restore flag therefore covers only the first text change after a restore.
                mRestoring = false;
            }
        });

        // A later setOnFocusChangeListener call replaces this listener with one that does the same
        // label and validation work.
        mField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean focus) {

                if (!mDestroyed) {
                    // The label's selected state follows focus, for state-based styling.
                    mLabel.setSelected(focus);

                    if (mValidationType == ValidationType.ON_LOST_FOCUS && !focus) {
                        onValidate();
                    }
                }
            }
        });

        // Decided once, during construction, from the focusables reachable at that moment.
        if (getNextFocus() != null) {
            mField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }

        // The icon goes in the right compound slot, which is where RightDrawableOnTouchListener
        // reads it.
        if (mDrawableIcon != null) {
            mField.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableIcon, null);
        }
    }

    /**
     * Called by the Tab key handler and by the IME Next action; does nothing when no next view is
     * found.
     */
    protected void putFocusOnNext() {
        final View nextFocus = getNextFocus();

        if (nextFocus != null) {
            if (!isVisible(nextFocus)) scrollToMakeVisible(nextFocus);

            nextFocus.requestFocus();
        }
    }

    /**
     * Asks the ancestors, such as scrolling containers, to bring the view's whole drawing rect (in
     * its own coordinates) on screen immediately, then requests focus for it.
     */
    protected void scrollToMakeVisible(View view) {
        Rect scrollBounds = new Rect();
        view.getDrawingRect(scrollBounds);

        view.requestRectangleOnScreen(scrollBounds, true);
        if (view.isFocusable()) view.getParent().requestChildFocus(view, view);
        view.requestFocus();
    }

    /**
     * True only when part of the view is on screen, the view itself is VISIBLE, and every View
     * ancestor is VISIBLE; one INVISIBLE or GONE ancestor makes it false.
     */
    protected boolean isVisible(View view) {
        Rect scrollBounds = new Rect();

        if (view.getGlobalVisibleRect(scrollBounds) && view.getVisibility() == View.VISIBLE) {
            View iView = view;

            // Stops at the first parent that is not a View, such as the view root.
            while (iView.getParent() != null && iView.getParent() instanceof View) {
                iView = (View) iView.getParent();

                if (iView.getVisibility() != View.VISIBLE) return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Passes both the displayed and the unmasked value; with no listener set, validation does
     * nothing.
     */
    protected void onValidate() {
        if (mOnValidateListener != null) {
            mOnValidateListener.validate(this, getValue(), getUnmaskedValue());
        }
    }

    /**
     * Walks the forward focusables of the whole window, finds mField, and returns the entry after
     * it, wrapping to the start at the end; returns null when mField is not listed. Example: [A,
     * mField, this, B] gives (1+2)%4 = 3, so B, and for [A, mField], (1+1)%2 = 0 gives A.
     */
    protected View getNextFocus() {
        final View rootView = getRootView();
        final ArrayList<View> focusables = rootView.getFocusables(View.FOCUS_FORWARD);

        final int fSize = focusables.size();
        int fPos = 0;

        for (View v : focusables) {
            if (v == mField) {
                // Skip this field's own container when it follows the inner EditText
                if (fSize > (fPos + 1) && focusables.get(fPos + 1) == mField.getParent()) {
                    v = focusables.get((fPos + 2) % fSize);
                } else {
                    v = focusables.get((fPos + 1) % fSize);
                }

                return v;
            }

            fPos++;
        }

        return null;
    }

    /**
     * Turning it on leaves mIsValid as it is; only later edits clear it.
     */
    public void setValidationControl(boolean value) {
        mEnableValidationControl = value;
    }

    public String getValue() {
        return mField.getText().toString();
    }

    /**
     * Checks the unmasked value, so with a mask the result depends on what unmask strips.
     */
    public boolean isEmpty() {
        return StringUtils.isEmpty(getUnmaskedValue());
    }

    public String getUnmaskedValue() {
        final String value = getValue();

        if (mMask != null) {
            return mMask.unmask(value);
        }

        return value;
    }

    /**
     * Runs through the text watcher like typing does, so it updates label and counter, clears
     * errors and may trigger validation.
     */
    public void setValue(String value) {
        mField.setText(value);
    }

    /**
     * Needs the Icon attribute. The new touch listener replaces any touch listener on the EditText
     * and passes the EditText to the click listener.
     */
    public void setOnIconClickListener(final View.OnClickListener listener) {
        if (mDrawableIcon == null) {
            throw new IllegalStateException("Nenhum ícone foi especificado!");
        }

        mOnIconClickListener = new RightDrawableOnTouchListener(mField) {
            @Override
            public boolean onDrawableTouch(MotionEvent event) {
                listener.onClick(mField);
                return true;
            }
        };

        mField.setOnTouchListener(mOnIconClickListener);
    }

    /**
     * Wraps the caller's listener so label selection and ON_LOST_FOCUS validation keep working,
     * with the caller notified before validation runs.
     */
    @Override
    public void setOnFocusChangeListener(final View.OnFocusChangeListener listener) {
        mOnFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                mLabel.setSelected(b);

                if (listener != null) listener.onFocusChange(view, b);

                if (mValidationType == ValidationType.ON_LOST_FOCUS && !b) {
                    onValidate();
                }
            }
        };

        mField.setOnFocusChangeListener(mOnFocusChangeListener);
    }

    /**
     * Focus given to the container is passed on to the EditText, so focus always lands on the
     * editable part.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if (gainFocus) {
            mField.requestFocus(direction, previouslyFocusedRect);
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return mField.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * Sets the id on both the container and the EditText, since the EditText is the part that
     * actually holds focus.
     */
    @Override
    public void setNextFocusDownId(int nextFocusDownId) {
        super.setNextFocusDownId(nextFocusDownId);
        mField.setNextFocusDownId(nextFocusDownId);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void setNextFocusForwardId(int nextFocusForwardId) {
        super.setNextFocusForwardId(nextFocusForwardId);
        mField.setNextFocusForwardId(nextFocusForwardId);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mField.addTextChangedListener(watcher);
    }

    public void setValid() {
        mIsValid = true;
    }

    /**
     * Shows the message in the error style and marks the EditText selected for state-based
     * backgrounds; the next edit undoes this through clearError.
     */
    public void setError(final String message) {
        mInformation.setText(message);
        mInformation.setTextAppearance(getContext(), mErrorStyle);

        mField.setSelected(true);

        scrollToMakeVisible(mInformation);
    }

    public void clearError() {
        mInformation.setTextAppearance(getContext(), mInformationStyle);
        mInformation.setText(mInformationText);
        mField.setSelected(false);
    }

    /**
     * Switching back sets plain text, not the input type read from the XML.
     */
    public void setAsPassword(boolean isPassword) {
        if (isPassword) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            setInputType(DEFAULT_INPUT_TYPE);
        }
    }

    /**
     * Any non-empty information text other than the default one counts, whatever set it. With
     * validation control on, an edit since the last setValid also counts.
     */
    public boolean hasErrors() {
        final String information = mInformation.getText().toString();
        return (StringUtils.isNotEmpty(information) && !information.equals(mInformationText)) || (mEnableValidationControl && !mIsValid);
    }

    /**
     * Changes only the value used by the counter and ON_FILL; the length filter from initialize
     * stays as it was.
     */
    public void setMaxLength(int value) {
        mMaxLength = value;
    }

    /**
     * The old mask's watcher is removed first so that two masks never format at once; the max
     * length becomes the pattern's length, so ON_FILL fires once the pattern is filled.
     */
    public void addMask(InputMask mask) {
        removeMask();
        mMask = mask;
        mMask.setControl(mField);
        setMaxLength(mask.getMask().length());
        addTextChangedListener(mMask);
    }

    /**
     * Detaches the watcher but keeps mMask, so getUnmaskedValue still uses it.
     */
    public void removeMask() {
        if (mMask != null) {
            mField.removeTextChangedListener(mMask);
        }
    }

    public Typeface getTypeface() {
        return mField.getTypeface();
    }

    public void setTypeface(Typeface typeface) {
        mField.setTypeface(typeface);
    }

    public String getHint() {
        final CharSequence hint = mField.getHint();
        return hint != null ? hint.toString() : null;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return mField.onCreateInputConnection(outAttrs);
    }

    /**
     * Every key carries this view's id, and onRestoreInstanceState must build the same keys. The
     * validation type is saved by ordinal, so reordering the ValidationType constants changes what
     * an older saved state restores to.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        bundle.putParcelable(("INSTANCE" + getId()), super.onSaveInstanceState());
        bundle.putParcelable(("FIELD" + getId()), mField.onSaveInstanceState());
        bundle.putBoolean(("VALIDATION" + getId()), mEnableValidationControl);
        bundle.putBoolean(("IS_VALID" + getId()), mIsValid);
        bundle.putInt(("VALIDATION_TYPE" + getId()), mValidationType.ordinal());
        bundle.putInt(("MAX_LENGTH" + getId()), mMaxLength);
        bundle.putInt(("INPUT_TYPE" + getId()), mField.getInputType());

        return bundle;
    }

    /**
     * Drops the listeners that hold references back to this view and marks it destroyed, so a late
     * focus event from the EditText is ignored.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mOnFocusChangeListener != null) {
            mField.setOnFocusChangeListener(null);
            mOnFocusChangeListener = null;
        }

        if (mOnIconClickListener != null) {
            mField.setOnTouchListener(null);
            mOnIconClickListener = null;
        }

        mOnValidateListener = null;
        mDestroyed = true;
    }

    /**
     * Any state that is not a Bundle goes straight to the superclass.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            state = bundle.getParcelable(("INSTANCE" + getId()));

            mField.onRestoreInstanceState(bundle.getParcelable(("FIELD" + getId())));
            mEnableValidationControl = bundle.getBoolean(("VALIDATION" + getId()));
            mIsValid = bundle.getBoolean(("IS_VALID" + getId()));
            // Reads by ordinal, paired with the save above; a missing key falls back to
            // ON_LOST_FOCUS.
            mValidationType = ValidationType.values()[bundle.getInt("VALIDATION_TYPE" + getId(), 0)];
            mMaxLength = bundle.getInt("MAX_LENGTH" + getId(), -1);

            setInputType(bundle.getInt("INPUT_TYPE" + getId(), DEFAULT_INPUT_TYPE));
        }

        super.onRestoreInstanceState(state);
        // Set after the EditText's own restore, so it guards the first text change that follows.
        mRestoring = true;
    }

    public void setValidationType(ValidationType value) {
        mValidationType = value;
    }

    public void setOnValidateListener(OnValidateListener onValidateListener) {
        mOnValidateListener = onValidateListener;
    }

    public void validate() {
        onValidate();
    }

    public void setInputType(int inputType) {
        mField.setInputType(inputType);
    }

    /**
     * Unlike setError, it colors the label and leaves the information line blank in the error
     * style. hasErrors does not count an empty information line, and clearError does not reset the
     * label color.
     */
    public void errorRequestApparence(){
        mLabel.setTextColor(getResources().getColor(R.color.ps_lib_field_error));
        mInformation.setText("");
        mInformation.setTextAppearance(getContext(), mErrorStyle);
        mField.setSelected(true);
        scrollToMakeVisible(mInformation);
    }

    public EditText getEditTextReference() {
        return mField;
    }

    /**
     * Reads the right compound drawable (index 2 of left, top, right, bottom) when constructed, so
     * the icon must already be set on the view. Touches outside its box return false and reach the
     * EditText as usual.
     */
    public abstract class RightDrawableOnTouchListener implements OnTouchListener {
        Drawable drawable;
        private int fuzz = 10;

        public RightDrawableOnTouchListener(TextView view) {
            final Drawable[] drawables = view.getCompoundDrawables();

            if (drawables != null && drawables.length == 4) {
                this.drawable = drawables[2];
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN is tested; move and up events fall through.
            if (event.getAction() == MotionEvent.ACTION_DOWN && this.drawable != null) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();

                final Rect bounds = this.drawable.getBounds();

                // The hit box widens by fuzz pixels on each side. Example: width 500, drawable
                // width 48, fuzz 10 gives fromRX 442.
                final int fromRX = v.getWidth() - bounds.width() - fuzz;
                // Continuing the example with a right padding of 16: toRX = 500 - 16 + 10 = 494,
                // so a touch with x from 442 to 494 hits.
                final int toRX = (v.getWidth() - v.getPaddingRight()) + fuzz;

                // Vertically the box spans the padded content height plus fuzz: a height of 120
                // with top and bottom padding of 12 gives y from 2 to 118.
                final int fromRY = (v.getPaddingTop()) - fuzz;
                final int toRY = (v.getHeight() - v.getPaddingBottom()) + fuzz;

                if (x >= fromRX && x <= toRX && y >= fromRY && y <= toRY) {
                    return onDrawableTouch(event);
                }
            }

            return false;
        }

        public abstract boolean onDrawableTouch(MotionEvent event);
    }
}
