/*
 * A compound view that shows the wallet's main card and starts a wallet payment when tapped.
 * configurePayment must run before a tap: it stores the item data and listener that payWallet
 * later sends, sets up the wallet library with seller credentials and a container id, then
 * refreshes the card row. A tap on the payment layout sends one item with a fresh reference code,
 * and a tap on the change-card text opens the card list. Every constructor takes the same
 * inflate-and-bind path.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.view.components;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.UUID;

import br.com.obnelia.pslibs.checkout_in_app.PSCheckout;
import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.pscard.util.PSCardUtil;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.MainCardCallback;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.PSCheckoutListener;
import br.com.obnelia.pslibs.checkout_in_app.wallet.util.PSCheckoutConfig;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PSCheckoutRequest;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PSWalletMainCardVO;

public class PaymentButton extends RelativeLayout {

    private RelativeLayout layoutPayment;
    private TextView tvCardNumber, tvChangeCard;
    private ImageView imgCardBrand;
    private PSCheckoutListener psCheckoutListener;
    /**
     * Item fields stay null until configurePayment, and payWallet reads them only when the user
     * taps.
     */
    private String productId, description;
    private int quantityParcel, qtd;
    /**
     * Boxed, so it stays null rather than zero until configurePayment sets it.
     */
    private Double total;
    private Context context;

    public PaymentButton(Context context, boolean inEditMode) {
        super(context);
        this.context = context;
        initialize();
    }

    public PaymentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PaymentButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initialize();
    }

    public PaymentButton(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    private void initialize() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflated views become children of this view, so
        // initComponents can find them with findViewById; binding before inflating would find
        // none.
        li.inflate(R.layout.layout_payment_button, this, true);
        initComponents();
    }

    private void initComponents() {
        layoutPayment = (RelativeLayout) findViewById(R.id.layout_payment);
        tvCardNumber = (TextView) findViewById(R.id.tv_number_card);
        tvChangeCard = (TextView) findViewById(R.id.tv_change_card);
        imgCardBrand = (ImageView) findViewById(R.id.iv_brand_card);

        layoutPayment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                payWallet();
            }
        });

        tvChangeCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callChangeCard();
            }
        });
    }

    private void payWallet() {
        // Each tap makes a new random UUID, so two taps send two requests with different reference
        // codes. quantityParcel goes in as the item's quantity string, e.g. 3 becomes "3". If
        // configurePayment has not run yet, the fields still hold their defaults (null, 0).
        PSCheckout.payWallet(new PSCheckoutRequest().withReferenceCode(UUID.randomUUID().toString()).withNewItem(description, String.valueOf(quantityParcel), total, productId), psCheckoutListener);
    }

    /**
     * Copies the seller credentials and container id into a fresh config and hands it to
     * PSCheckout.initWallet.
     */
    private void configLibWallet(int pagSeguroContainer, Activity activity, String sellerEmail, String sellerToken) {
        PSCheckoutConfig config = new PSCheckoutConfig();
        config.setSellerEmail(sellerEmail);
        config.setSellerToken(sellerToken);
        config.setContainer(pagSeguroContainer);

        PSCheckout.initWallet(activity, config);
    }

    /**
     * Order matters: fields are stored first, the wallet library is configured next, and
     * showCardNumber runs last so the card row is queried from the library as just configured.
     */
    public void configurePayment(String productId, String description, Double total, int quantityParcel, int pagSeguroContainer, Activity activity, String sellerEmail, String sellerToken, PSCheckoutListener listener) {
        this.productId = productId;
        this.description = description;
        this.total = total;
        this.quantityParcel = quantityParcel;
        this.psCheckoutListener = listener;

        configLibWallet(pagSeguroContainer, activity, sellerEmail, sellerToken);

        showCardNumber();
    }

    private void callChangeCard() {
        PSCheckout.showListCards();
    }

    /**
     * Public, so callers can call it again to refresh the card row. With no logged user, the row
     * is hidden at once. Otherwise the views change only when the main-card callback delivers a
     * card.
     */
    public void showCardNumber() {
        if (PSCheckout.isLoggedUser()) {
            PSCheckout.getMainCard(new MainCardCallback() {
                @Override
                public void onSuccess(PSWalletMainCardVO psWalletMainCardVO) {
                    // A null card leaves the three views in whatever state they already had.
                    if (psWalletMainCardVO != null) {

                        // Shows only the card's final digits behind a masked prefix, e.g. final
                        // "1234" becomes " **** 1234".
                        tvCardNumber.setText(" **** " + psWalletMainCardVO.getFinalCard());
                        // The brand icon is chosen from the card's template code, with both extra
                        // flags false.
                        imgCardBrand.setImageResource(PSCardUtil.getCreditCardResourceFromFlag(psWalletMainCardVO.getCodTemplate(), false, false));

                        tvCardNumber.setVisibility(View.VISIBLE);
                        tvChangeCard.setVisibility(View.VISIBLE);
                        imgCardBrand.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFail() {

                }
            });
        } else {
            // GONE, not INVISIBLE, so the hidden views take no space in the layout.
            tvCardNumber.setVisibility(View.GONE);
            tvChangeCard.setVisibility(View.GONE);
            imgCardBrand.setVisibility(View.GONE);
        }
    }

}
