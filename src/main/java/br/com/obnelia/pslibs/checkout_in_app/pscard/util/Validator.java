package br.com.obnelia.pslibs.checkout_in_app.pscard.util;

import android.text.InputFilter;
import android.text.TextWatcher;

/**
 * A field rule: filters what may be typed and keeps the value from afterTextChanged.
 */
public interface Validator extends InputFilter, TextWatcher {

    String getValue();

    boolean isValid();

    @Override
    default void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    default void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
