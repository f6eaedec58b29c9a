/*
 * Hosts the card-entry flow. On first creation it creates a FlowPresenter, starts its session and
 * shows the manual-entry form with an empty CardValue. Fragments reach that presenter through
 * getFlowPresenter. onScan opens the card.io scanner. Its result either reopens the form, with or
 * without the scanned number, or finishes the activity and reports onCancelled to the PSCard
 * listener. A back press reports onCancelled as well. onDestroy drops the presenter.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.pscard.manager.PSCard;
import br.com.obnelia.pslibs.checkout_in_app.pscard.presenter.impl.FlowPresenter;
import br.com.obnelia.pslibs.checkout_in_app.pscard.view.fragment.impl.EntryManualFragment;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.CardValue;

import butterknife.ButterKnife;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/**
 * Classe Responsável por iniciar la leitura do cartão
 */
public class PSCardScanActivity extends AppCompatActivity {

    /**
     * Request code that onScan passes to startActivityForResult for the card.io screen.
     */
    private int MY_SCAN_REQUEST_CODE = 100; // arbitrary int
    private Toolbar toolbar;
    private FlowPresenter flowPresenter;

    /**
     * Argument key under which openManualEntry stores the CardValue for the form fragment.
     */
    public static final String EXTRA_FRAGMENT = "EXTRA_FRAGMENT";

    View.OnClickListener onEntryManual = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(getApplicationContext(), "Click", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Bound after setContentView, so the inflated layout exists when views are looked up.
        ButterKnife.bind(PSCardScanActivity.this);
        toolbar = (Toolbar) findViewById(R.id.toolbar_pscard);

        setSupportActionBar(toolbar);

        flowPresenter = new FlowPresenter();
        // Each create has a new presenter, so its session is started every time, also for a
        // form restored from saved state.
        flowPresenter.startDFSession(null);
        // On first launch the form always receives an EXTRA_FRAGMENT argument, here an empty
        // CardValue. A recreated activity keeps its restored form, with what was typed in.
        if (savedInstanceState == null) {
            openManualEntry(new CardValue());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Metodo para iniciar a leitura da imagem passando parâmetros para customização
     */
    public void onScan() {
        Intent scanIntent = new Intent(this, CardIOActivity.class);

        // Expiry, CVV, postal code and name are all optional. Expiry is scanned when visible, and
        // the confirmation screen is suppressed so the result returns straight after a scan. The
        // manual-entry button stays available, and the app theme is kept with the card.io logo
        // hidden.
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_RESTRICT_POSTAL_CODE_TO_NUMERIC_ONLY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_SCAN_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_USE_PAYPAL_ACTIONBAR_ICON, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_GUIDE_COLOR, Color.WHITE);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);

        startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
    }

    public FlowPresenter getFlowPresenter() {
        return flowPresenter;
    }

    /**
     * Intent para receber os parametros passados do activity do CardIO
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // card.io returns this result code when the user picks manual entry in the scanner. The
        // form then opens with no EXTRA_FRAGMENT argument at all, unlike the empty CardValue given
        // in onCreate.
        if (resultCode == CardIOActivity.EXTRA_RETURN_ENTRY_MANUAL) {
            openManualEntry(null);
        } else if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
            CardValue cardValue = new CardValue();
            // Only the card number is copied. The other fields keep whatever a new CardValue
            // holds.
            cardValue.setCardNumber(scanResult.cardNumber);
            openManualEntry(cardValue);
        } else {
            // Any other outcome, such as a cancelled scan or a result with no data, closes the
            // flow and tells the PSCard listener it was cancelled.
            finish();
            PSCard.getInstance().getmPsCardListener().onCancelled();

        }
    }

    private void openManualEntry(CardValue value) {
        EntryManualFragment fragmentEntryValueManual = new EntryManualFragment();
        Bundle bundle = new Bundle();
        if (value != null) {
            bundle.putParcelable(EXTRA_FRAGMENT, value);
        }
        // Forwards the launching intent's PAGE_INDICATOR to the form, defaulting to 0 when the
        // intent lacks it.
        bundle.putInt("PAGE_INDICATOR", getIntent().getIntExtra("PAGE_INDICATOR", 0));
        fragmentEntryValueManual.setArguments(bundle);
        // replace swaps any earlier form in the container for the new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragmentEntryValueManual).commit();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so every back press here also reports
        // cancellation.
        PSCard.getInstance().getmPsCardListener().onCancelled();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, getFlowPresenter returns null to any fragment that still asks.
        flowPresenter = null;
    }
}
