package br.com.obnelia.pslibs.checkout_in_app.pscard.presenter.impl;

import br.com.obnelia.pslibs.checkout_in_app.pscard.listener.Callback;
import br.com.obnelia.pslibs.checkout_in_app.pscard.presenter.EntryManualPresenter;
import br.com.obnelia.pslibs.checkout_in_app.pscard.service.PSCardService;
import br.com.obnelia.pslibs.checkout_in_app.pscard.service.impl.PSCardServiceImpl;
import br.com.obnelia.pslibs.checkout_in_app.pscard.util.PSCardLog;
import br.com.obnelia.pslibs.checkout_in_app.pscard.view.fragment.EntryManualView;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.CardBrandResponseVO;

/**
 * Presenter for manual card entry. It caches the DF session pair so the brand is fetched once per
 * card number.
 */
public class EntryManualPresenterImpl implements EntryManualPresenter {

    private EntryManualView view;
    private CardBrandResponseVO cardBrand;

    private PSCardService psCardService;

    private String dfSessionOwner;
    private String dfSessionToken;

    public EntryManualPresenterImpl(EntryManualView view) {
        this.view = view;

        psCardService = new PSCardServiceImpl();
        psCardService.init();
    }

    @Override
    public void register() {
        // Starts from an empty brand. It has no bin, so the brand image is hidden and the flow's
        // brand is replaced.
        CardBrandResponseVO cardBrand = new CardBrandResponseVO();
        setCardBrand(cardBrand);
    }

    @Override
    public void checkCardBrand(final String cardNumber) {

        // A lookup runs while the cached pair is incomplete or the flow has no brand, as after the
        // number was cut below 7 digits. After a brand is found, later calls do nothing.
        if (dfSessionToken == null || dfSessionOwner == null || view.getFlowPresenter().getCardBrand() == null) {
            if (view.getFlowPresenter().getDFSession() == null) {
                // The lookup runs again once the session has arrived.
                view.getFlowPresenter().startDFSession(new Runnable() {
                    @Override
                    public void run() {
                        checkCardBrand(cardNumber);
                    }
                });
                return;
            }

            dfSessionOwner = view.getFlowPresenter().getDFSession().getAccessID();
            dfSessionToken = view.getFlowPresenter().getDFSession().getDfToken();

            cardBrand(cardNumber);
        }
    }

    private void cardBrand(final String cardNumber) {
        // Surrounding whitespace is trimmed before the number is sent.
        psCardService.cardBrand(cardNumber.trim(), dfSessionToken, dfSessionOwner, new Callback<CardBrandResponseVO>() {
            @Override
            public void onSuccess(final CardBrandResponseVO cardBrandResponseVO) {
                // A response without a bin clears the pair, so the next typed number triggers a
                // new lookup. A null response goes to setCardBrand and hides the image.
                if (cardBrandResponseVO != null && cardBrandResponseVO.getBin() == null) {
                    dfSessionToken = null;
                    dfSessionOwner = null;
                } else {
                    setCardBrand(cardBrandResponseVO);
                }
            }

            @Override
            public void onError(Exception e) {
                // Errors are logged and the pair is cleared, so the next typed number triggers a
                // new lookup.
                dfSessionToken = null;
                dfSessionOwner = null;
                PSCardLog.e("PSCardLib", "Falha ao buscar cartão no DF, Exception", e);
            }

            @Override
            public void onFailed(Exception e) {
                PSCardLog.e("PSCardLib", "Falha ao buscar cartão no DF, Exception", e);
            }
        });
    }

    @Override
    public CardBrandResponseVO getCardBrand() {
        return cardBrand;
    }

    @Override
    public void setFlowCardBrand(CardBrandResponseVO cardBrand) {
        view.getFlowPresenter().setCardBrand(cardBrand);
    }

    @Override
    public void setCardBrand(CardBrandResponseVO cardBrand) {
        // The brand is kept here and copied to the flow presenter. The durable-token step reads it
        // from there.
        this.cardBrand = cardBrand;

        setFlowCardBrand(cardBrand);

        if (cardBrand != null && cardBrand.getBin() != null && cardBrand.getBin().getBrand() != null) {
            // The brand name "amex" gives a 4-digit CVV; every other named brand gives 3.
            if (cardBrand.getBin().getBrand().getName().equals("amex")) {
                // Define quantidade de caracteres validos do cvv
                (view).setValidatorFixedLenght(4);
            } else {
                // Define quantidade de caracteres validos do cvv
                (view).setValidatorFixedLenght(3);
            }

            // Mostra imagem da bandeira do cartão de credito
            (view).setVisibleImageCard();
        } else {
            // Oculta imagem da bandeira do cartão de credito
            (view).setGoneImageCard();
        }

    }
}
