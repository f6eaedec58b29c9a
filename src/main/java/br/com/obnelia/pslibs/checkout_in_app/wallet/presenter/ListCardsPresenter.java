/*
 * Declares the card-list presenter. It shows and removes stored CreditCardVO entries, sets the
 * first card as main card, pays, inserts a card, and builds a pre-approval request plus a
 * PSCardNoVerifiedListener for a chosen card.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.presenter;

import android.content.Context;

import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardCreateValidatorPreApproval;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.PSCardNoVerifiedListener;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CreditCardVO;

public interface ListCardsPresenter {
    void showListCards(Context context);
    /**
     * The checkout request is typed as Object, so implementations decide which request classes
     * they accept.
     */
    void setPagSeguroRequest(Object requestCheckout);
    void setPaymentInvoice(boolean paymentInvoice);
    void removeCard(Context context, CreditCardVO cardVO);
    void setFirstCardAsMainCard();
    void pay();
    void psCardClearInstance();
    void insertCard();
    PSCardCreateValidatorPreApproval getNewPSCardCreateValidatorPreApproval(CreditCardVO cardVO);
    PSCardNoVerifiedListener getPSCardNoVerifiedListener();


}
