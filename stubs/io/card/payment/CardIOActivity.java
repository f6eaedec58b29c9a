// Stand-in for card.io CardIOActivity: there is no camera scanner, so it answers at once that the card is to be typed in.
package io.card.payment;

import android.app.Activity;
import android.os.Bundle;

public class CardIOActivity extends Activity {
    public static final String EXTRA_REQUIRE_EXPIRY = "EXTRA_REQUIRE_EXPIRY", EXTRA_REQUIRE_CVV = "EXTRA_REQUIRE_CVV",
            EXTRA_REQUIRE_POSTAL_CODE = "EXTRA_REQUIRE_POSTAL_CODE",
            EXTRA_RESTRICT_POSTAL_CODE_TO_NUMERIC_ONLY = "EXTRA_RESTRICT_POSTAL_CODE_TO_NUMERIC_ONLY",
            EXTRA_REQUIRE_CARDHOLDER_NAME = "EXTRA_REQUIRE_CARDHOLDER_NAME", EXTRA_SCAN_EXPIRY = "EXTRA_SCAN_EXPIRY",
            EXTRA_USE_PAYPAL_ACTIONBAR_ICON = "EXTRA_USE_PAYPAL_ACTIONBAR_ICON", EXTRA_SUPPRESS_CONFIRMATION = "EXTRA_SUPPRESS_CONFIRMATION",
            EXTRA_GUIDE_COLOR = "EXTRA_GUIDE_COLOR", EXTRA_SUPPRESS_MANUAL_ENTRY = "EXTRA_SUPPRESS_MANUAL_ENTRY",
            EXTRA_KEEP_APPLICATION_THEME = "EXTRA_KEEP_APPLICATION_THEME", EXTRA_HIDE_CARDIO_LOGO = "EXTRA_HIDE_CARDIO_LOGO",
            EXTRA_SCAN_RESULT = "EXTRA_SCAN_RESULT";
    // A result code (not an extra): the user chose to type the card in.
    public static final int EXTRA_RETURN_ENTRY_MANUAL = 13274389;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(getIntent().getBooleanExtra(EXTRA_SUPPRESS_MANUAL_ENTRY, false) ? RESULT_CANCELED : EXTRA_RETURN_ENTRY_MANUAL);
        finish();
    }
}
