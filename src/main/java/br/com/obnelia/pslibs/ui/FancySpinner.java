/*
 * A vertical composite of a label, a Spinner and an error TextView, filled from a string-array
 * resource or from setItems. initialize reads styled attributes, builds and adds the three
 * children, then loads the items into an ArrayAdapter. getValue and setValue translate between the
 * spinner position and mItems, so mItems must match the adapter's contents. The label is hidden
 * while the selected item is empty and shown otherwise. Spinner state is saved and restored in a
 * nested Bundle next to the layout's own.
 */
package br.com.obnelia.pslibs.ui;

import br.com.obnelia.pslibs.checkout_in_app.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.obnelia.pslibs.ui.utils.StringUtils;

public class FancySpinner extends LinearLayout {

    /**
     * Receives the selected item's text, or null when nothing is selected, each time the spinner
     * reports a selection.
     */
    public interface OnItemSelectedChange {
        void onSelectionChanged(final String label);
    }

    private Spinner mField;
    private TextView mError;
    private TextView mLabel;

    /**
     * Backs both the adapter and the position-to-text lookups in getValue and setValue. It stays
     * null until an Items resource or setItems supplies it.
     */
    private String[] mItems;

    /**
     * Set when the view is detached from its window. The focus listener then stops updating the
     * label.
     */
    private boolean mDestroyed;

    /**
     * Hint shown on the spinner's closed view. It can become null if the HintText attribute is
     * absent.
     */
    private String mHintText = "";

    public FancySpinner(Context context) {
        super(context);
    }

    public FancySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FancySpinner(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        initialize(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FancySpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(attrs);
    }

    /**
     * Builds the children once. Items from the resource are loaded immediately unless the view is
     * being rendered in a layout editor.
     */
    private void initialize(final AttributeSet attrs) {

        setOrientation(LinearLayout.VERTICAL);

        int labelStyle = -1;
        int errorStyle = -1;
        int itemsId = -1;

        Drawable dropdownDrawable = null;

        String labelText = "";

        final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.FancyFieldAttrs, 0, 0);

        try {
            mHintText = a.getString(R.styleable.FancyFieldAttrs_HintText);
            dropdownDrawable = a.getDrawable(R.styleable.FancyFieldAttrs_SpinnerBackground);
            labelText = a.getString(R.styleable.FancyFieldAttrs_LabelText);
            labelStyle = a.getResourceId(R.styleable.FancyFieldAttrs_LabelStyle, -1);
            errorStyle = a.getResourceId(R.styleable.FancyFieldAttrs_ErrorStyle, -1);
            itemsId = a.getResourceId(R.styleable.FancyFieldAttrs_Items, -1);

            // Resource items are skipped in edit mode, so the layout preview shows an empty
            // spinner.
            if (itemsId > -1 && !isInEditMode()) {
                mItems = getResources().getStringArray(itemsId);
            }

        } finally {
            a.recycle();
        }

        // Unlike the error view, the label also receives this view's attribute set.
        mLabel = new TextView(getContext(), attrs, labelStyle);
        mLabel.setTextAppearance(getContext(), labelStyle);
        mLabel.setText(labelText);
        mLabel.setId(("Label." + getId()).hashCode());

        mField = new Spinner(getContext());
        mField.setId(("Field." + getId()).hashCode());

        if (dropdownDrawable != null) {
            mField.setBackgroundDrawable(dropdownDrawable);
        }

        mError = new TextView(getContext(), null, errorStyle);
        mError.setTextAppearance(getContext(), errorStyle);
        // The error text starts GONE, so it takes no space until it is made visible.
        mError.setVisibility(GONE);
        mError.setId(("Error." + getId()).hashCode());

        addView(mLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mField, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mError, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mField.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {

                if (!mDestroyed) {
                    mLabel.setSelected(hasFocus);
                }
            }
        });

        if (!isInEditMode()) {
            loadItemsIntoSpinner();
        }
    }

    private void loadItemsIntoSpinner() {

        // A null or empty array leaves any existing adapter unchanged.
        if (mItems != null && mItems.length > 0) {

            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_field, mItems) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    final View v = super.getView(position, convertView, parent);
                    ((TextView) v.findViewById(android.R.id.text1)).setHint(mHintText);
                    // The closed view is enabled only when the selected position is above 0. With
                    // the first item selected, it renders in the disabled style.
                    v.setEnabled(mField.getSelectedItemPosition() > 0);
                    return v;
                }
            };

            adapter.setDropDownViewResource(R.layout.spinner_list_item);
            mField.setAdapter(adapter);

            // The label is hidden right after loading if the selected item is an empty string.
            if (StringUtils.isEmpty((String) mField.getSelectedItem())) {
                mLabel.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Replaces any earlier selection listener. The callback runs first, and the label's visibility
     * is then updated from the same value.
     */
    public void setOnSelectionChange(final OnItemSelectedChange listener) {

        mField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                listener.onSelectionChanged(getValue());

                if (StringUtils.isEmpty(getValue())) {
                    mLabel.setVisibility(INVISIBLE);
                } else {
                    mLabel.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    public void setItems(final String[] items) {

        this.mItems = items;
        loadItemsIntoSpinner();
    }

    /**
     * Linear search for an equal string. For example, with items {"A","B"}, value "B" stops at i=1
     * and selects position 1, while "C" ends with i=2, equal to the length, and leaves the
     * selection unchanged. Both value and mItems must be non-null, because value.equals is called
     * and mItems is iterated.
     */
    public void setValue(final String value) {

        int i = 0;

        for (String s : mItems) {

            if (value.equals(s)) {
                break;
            }

            i++;
        }

        // i equals the item count when the value was not found
        if (i != mItems.length) {
            mField.setSelection(i);
        }
    }

    /**
     * A negative position, which the spinner reports when nothing is selected, yields null.
     * Otherwise the text comes from mItems at that position.
     */
    public String getValue() {

        final int i = getSelectedValuePosition();

        String s = null;

        if (i > -1) {
            s = mItems[i];
        }

        return s;
    }

    public int getSelectedValuePosition() {
        return mField.getSelectedItemPosition();
    }

    /**
     * Input connection requests are forwarded to the inner spinner.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return mField.onCreateInputConnection(outAttrs);
    }

    /**********************************
     * INSTANCE STATE
     ***********************************/

    @Override
    protected Parcelable onSaveInstanceState() {

        // The layout's state and the spinner's state are stored under separate keys, so each is
        // restored by its own view.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("INSTANCE", super.onSaveInstanceState());
        bundle.putParcelable("FIELD", mField.onSaveInstanceState());

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {

        if (state instanceof Bundle) {

            final Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("INSTANCE"));
            mField.onRestoreInstanceState(bundle.getParcelable("FIELD"));

        } else {
            // A state that is not a Bundle is passed to the superclass as is, and the spinner is
            // not restored.
            super.onRestoreInstanceState(state);
        }
    }

    /**********************************
     * /INSTANCE STATE METHODS
     ***********************************/

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mDestroyed = true;
    }
}
