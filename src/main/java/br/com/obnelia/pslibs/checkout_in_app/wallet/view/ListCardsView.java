/*
 * Callbacks a card-list screen implements to show verified and unverified card lists and errors,
 * report the outcome of removing a card, and confirm adding a card from a PSCardResult. It also
 * stops loading, toggles the list text's visibility and exposes its container int and Activity.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.view;

import android.app.Activity;

import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardResult;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CreditCardVO;

import java.util.List;

public interface ListCardsView {
    void setSnackBarError();

    void setSnackBarCancelled();

    void showCardsVerified(List<CreditCardVO> cc);

    void showCardsNoVerified(List<CreditCardVO> cc);

    void showMessageError(String message);

    void onRemoveCardSuccess();

    void onRemoveCardError();

    void onRemoveCardFailed();

    void confirAddCard(PSCardResult psCardResult);

    void stopLoading();

    void setTextListCardVisible();

    void setTextListCardGone();

    int getPagSeguroContainer();

    Activity getActivity();
}
