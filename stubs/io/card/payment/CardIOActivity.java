// Stand-in for card.io CardIOActivity: there is no camera scanner, so it answers at once that the card is to be typed in.
package io.card.payment;

import android.app.Activity;
import android.os.Bundle;

public class CardIOActivity extends Activity {
    private static final String P = "io.card.payment.";
    public static final String EXTRA_REQUIRE_EXPIRY = P + "requireExpiry", EXTRA_REQUIRE_CVV = P + "requireCVV",
            EXTRA_REQUIRE_POSTAL_CODE = P + "requirePostalCode",
            EXTRA_RESTRICT_POSTAL_CODE_TO_NUMERIC_ONLY = P + "restrictPostalCodeToNumericOnly",
            EXTRA_REQUIRE_CARDHOLDER_NAME = P + "requireCardholderName", EXTRA_SCAN_EXPIRY = P + "scanExpiry",
            EXTRA_USE_PAYPAL_ACTIONBAR_ICON = P + "intentSenderIsPayPal", EXTRA_SUPPRESS_CONFIRMATION = P + "suppressConfirmation",
            EXTRA_GUIDE_COLOR = P + "guideColor", EXTRA_SUPPRESS_MANUAL_ENTRY = P + "suppressManual",
            EXTRA_KEEP_APPLICATION_THEME = P + "keepApplicationTheme", EXTRA_HIDE_CARDIO_LOGO = P + "hideLogo",
            EXTRA_SCAN_RESULT = P + "scanResult";
    // A result code (not an extra): the user chose to type the card in.
    public static final int EXTRA_RETURN_ENTRY_MANUAL = 13274389;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(getIntent().getBooleanExtra(EXTRA_SUPPRESS_MANUAL_ENTRY, false) ? RESULT_CANCELED : EXTRA_RETURN_ENTRY_MANUAL);
        finish();
    }
}
