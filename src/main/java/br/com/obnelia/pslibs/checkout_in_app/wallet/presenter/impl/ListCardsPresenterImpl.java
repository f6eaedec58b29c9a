/*
 * Loads the user's wallet cards from the service, splits them by pre-approval code into verified
 * and not verified, and shows both groups in the list view. A fetch result flows from
 * showListCards through the service callback into listCardsListener. That listener updates the
 * shared card lists and the response field that setFirstCardAsMainCard reads afterwards. The same
 * presenter also removes cards, starts card scanning through PSCard, and builds pre-approval data
 * for a card. When paymentInvoice is set, it starts invoice payment through PaymentPresenter.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl;

import android.content.Context;
import android.os.Handler;

import br.com.obnelia.pslibs.checkout_in_app.pscard.manager.PSCard;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardCreateValidatorPreApproval;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardResult;
import br.com.obnelia.pslibs.checkout_in_app.wallet.PSCheckoutWallet;
import br.com.obnelia.pslibs.checkout_in_app.wallet.bo.DataStorageApp;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.Callback;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.ListCardsListener;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.PSCardNoVerifiedListener;
import br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.ListCardsPresenter;
import br.com.obnelia.pslibs.checkout_in_app.wallet.service.WalletService;
import br.com.obnelia.pslibs.checkout_in_app.wallet.service.impl.WalletServiceImpl;
import br.com.obnelia.pslibs.checkout_in_app.wallet.util.PSWalletLog;
import br.com.obnelia.pslibs.ui.utils.StringUtils;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.ListCardsView;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CardsOneClickResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CardsOneClickVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CreditCardVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PSCheckoutRequest;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.RemoveCardVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListCardsPresenterImpl implements ListCardsPresenter {

    private PSCard psCard;
    private ListCardsView view;
    /**
     * Replaced with new lists on each successful fetch; cardsVerified holds cards with a
     * pre-approval code and cardsNoVerified holds those without.
     */
    private List<CreditCardVO> cardsVerified = new ArrayList<>();
    private List<CreditCardVO> cardsNoVerified = new ArrayList<>();
    /**
     * When true, an empty wallet opens the card scanner at once, and both pay and the no-verified
     * listener's success start payment; when false, those payment steps do nothing.
     */
    private boolean paymentInvoice;
    private CardsOneClickResponseVO mCardsOneClickResponseVO;
    private WalletService service;
    private PSCheckoutRequest pagSeguroRequest;

    public ListCardsPresenterImpl(ListCardsView view) {
        this.view = view;
        this.service = new WalletServiceImpl();
    }

    @Override
    public void showListCards(Context context) {
        CardsOneClickVO cardsOneClickVO = new CardsOneClickVO(PSCheckoutWallet.getSeller());
        // The stored session token authorizes the request, and each callback branch either reaches
        // listCardsListener or stops at SessionControl.check.
        service.getListCards(DataStorageApp.getToken(context), cardsOneClickVO, new Callback<CardsOneClickResponseVO>() {
            @Override
            public void onSuccess(CardsOneClickResponseVO responseVO) {
                PSWalletLog.v("PSWalletLib", getClass().getSimpleName() + "onSuccess");
                PSWalletLog.v("PSWalletLib", "CardsOneClickResponseVO: "+ responseVO);
                // A response without an operation result is treated as success, the same as one
                // whose result is not an error.
                if (responseVO.getOperationResult() != null) {
                    if (responseVO.getOperationResult().isError()) {
                        PSWalletLog.v("PSWalletLib", getClass().getSimpleName() + "onFail");
                        // A failure message is reported only when SessionControl.check returns
                        // false for the code and message; otherwise no listener call is made here.
                        if (!SessionControl.check(responseVO.getOperationResult().getErrorCode(), responseVO.getOperationResult().getMessage(), true)) {
                            listCardsListener.onFail(responseVO.getOperationResult().getMessage());
                        }
                    } else {
                        listCardsListener.onSuccess(responseVO);
                    }
                } else {
                    listCardsListener.onSuccess(responseVO);
                }
            }

            @Override
            public void onError(Exception ex) {
                PSWalletLog.v("PSWalletLib", getClass().getSimpleName() + "onError");
                listCardsListener.onError();
            }

            @Override
            public void onFailed(Exception ex, String code) {
                PSWalletLog.v("PSWalletLib", getClass().getSimpleName() + "onFail");
                if (!SessionControl.check(code, ex.getMessage(), true)) {
                    listCardsListener.onFail(ex.getMessage());
                }
            }
        });
    }

    public ListCardsListener listCardsListener = new ListCardsListener() {
        @Override
        public void onSuccess(CardsOneClickResponseVO responseVO) {
            // Must be stored before setFirstCardAsMainCard runs, because that method reads the
            // card list from this field and from cardsVerified.
            mCardsOneClickResponseVO = responseVO;
            cardsVerified = getCardsVerified(responseVO.getListCreditCardVO());
            cardsNoVerified = getCardsNoVerified(responseVO.getListCreditCardVO());

            setFirstCardAsMainCard();

            // With paymentInvoice on and no cards at all, the scanner opens so the user can add
            // one.
            if (paymentInvoice && responseVO.getListCreditCardVO().size() == 0) {
                insertCard();
            }

            // The text shows only when both groups are present; one group alone, or none, hides
            // it.
            if (cardsVerified.size() > 0 && cardsNoVerified.size() > 0) {
                view.setTextListCardVisible();
            }else{
                view.setTextListCardGone();
            }

            if (cardsVerified.size() > 0) {
                view.showCardsVerified(cardsVerified);
            }
            if (cardsNoVerified.size() > 0) {
                view.showCardsNoVerified(cardsNoVerified);
            }

            // Loading stops 200 ms after the cards are handed to the view; new Handler() binds to
            // the looper of the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.stopLoading();
                }
            }, 200);
        }

        @Override
        public void onError() {
            // Unlike success, errors stop loading without delay, posted to the calling thread's
            // looper, and show a fixed Portuguese message.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    view.stopLoading();
                    view.showMessageError("Falha ao buscar cart\u00f5es");
                }
            });
        }

        @Override
        public void onFail(final String message) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    view.stopLoading();
                    view.showMessageError(message);
                }
            });
        }
    };

    @Override
    public void removeCard(final Context context, final CreditCardVO creditCardVO) {
        RemoveCardVO removeCardVO = new RemoveCardVO(creditCardVO.getWalletId(), PSCheckoutWallet.getSeller());
        service.removeCard(DataStorageApp.getToken(context), removeCardVO, new Callback<Void>() {

            @Override
            public void onSuccess(Void post) {
                PSWalletLog.v("PSWalletLib", getClass().getSimpleName() + "RemoveCard: onSuccess");
                // The stored main card is cleared only when it equals the removed card under
                // CreditCardVO.equals, so it does not keep pointing at a deleted card.
                if (creditCardVO.equals(DataStorageApp.getMainCard(context))) {
                    DataStorageApp.clearMainCard(context);
                }

                view.onRemoveCardSuccess();
            }

            @Override
            public void onError(Exception e) {
                PSWalletLog.v("PSWalletLib", getClass().getSimpleName() + "RemoveCard: onError");
                view.onRemoveCardError();
            }

            @Override
            public void onFailed(Exception e, String code) {
                PSWalletLog.v("PSWalletLib", getClass().getSimpleName() + "RemoveCard: onFail");
                view.onRemoveCardFailed();
            }
        });
    }

    @Override
    public void insertCard() {
        // Re-reads the singleton and binds this presenter's psCardListener before scanning; scan
        // results come back through that listener.
        psCard = PSCard.getInstance();
        psCard.init(view.getActivity(), psCardListener);
        psCard.scan();
    }

    @Override
    public void psCardClearInstance() {
        PSCard.clearInstance();
    }

    @Override
    public void setPaymentInvoice(boolean paymentInvoice) {
        this.paymentInvoice = paymentInvoice;
    }

    @Override
    public void setPagSeguroRequest(Object psCheckoutRequest) {
        this.pagSeguroRequest = (PSCheckoutRequest) psCheckoutRequest;
    }

    @Override
    public void pay() {
        // Does nothing unless paymentInvoice is set; pagSeguroRequest comes from
        // setPagSeguroRequest, which casts its argument to PSCheckoutRequest.
        if (paymentInvoice) {
            PaymentPresenter paymentPresenter = new PaymentPresenter(view.getActivity(), view.getPagSeguroContainer());
            paymentPresenter.pay(pagSeguroRequest, PSCheckoutWallet.listener);
        }
    }

    @Override
    public PSCardCreateValidatorPreApproval getNewPSCardCreateValidatorPreApproval(CreditCardVO creditCardVO) {

        // Seller email and token come from PSCheckoutWallet and the user token from storage. The
        // operator is lower-cased with Locale.ROOT, so "VISA" becomes "visa" whatever the device
        // language.
        return new PSCardCreateValidatorPreApproval(PSCheckoutWallet.getSeller().getEmail(),
                PSCheckoutWallet.getSeller().getToken(),
                DataStorageApp.getToken(view.getActivity()),
                creditCardVO.getOperator().toLowerCase(Locale.ROOT),
                creditCardVO.getHolderName(),
                creditCardVO.getDateExpiration(),
                creditCardVO.getDfToken(),
                creditCardVO.getHolderNumber());
    }

    @Override
    public PSCardNoVerifiedListener getPSCardNoVerifiedListener() {

        // A new listener is made on each call; success repeats the payment step of pay, and
        // failure only stops loading.
        return new PSCardNoVerifiedListener() {
            @Override
            public void onSuccess() {
                if (paymentInvoice) {
                    PaymentPresenter paymentPresenter = new PaymentPresenter(view.getActivity(), view.getPagSeguroContainer());
                    paymentPresenter.pay(pagSeguroRequest, PSCheckoutWallet.listener);
                }
            }

            @Override
            public void onFail() {
                view.stopLoading();
            }
        };
    }

    @Override
    public void setFirstCardAsMainCard() {
        // Sets a main card only when none is stored, more than one card came back in total, and at
        // least one card is verified; the first verified card is used. Example: two cards with one
        // verified sets that card, while a single verified card sets nothing.
        if (DataStorageApp.getMainCard(view.getActivity()) == null
                && mCardsOneClickResponseVO.getListCreditCardVO() != null
                && mCardsOneClickResponseVO.getListCreditCardVO().size() > 1
                && view.getActivity() != null
                && cardsVerified != null
                && cardsVerified.size() > 0) {
            DataStorageApp.setMainCard(view.getActivity(), cardsVerified.get(0));
        }
    }

    /**
     * Keeps, in response order, the cards whose pre-approval code StringUtils reports as not
     * empty.
     */
    private List<CreditCardVO> getCardsVerified(List<CreditCardVO> listCreditCardVO) {
        List<CreditCardVO> list = new ArrayList<>();
        for (CreditCardVO creditCardVO : listCreditCardVO) {
            if (StringUtils.isNotEmpty(creditCardVO.getPreApprovalCode()))
                list.add(creditCardVO);
        }
        return list;
    }

    private List<CreditCardVO> getCardsNoVerified(List<CreditCardVO> listCreditCardVO) {
        List<CreditCardVO> list = new ArrayList<>();
        for (CreditCardVO creditCardVO : listCreditCardVO) {
            if (StringUtils.isEmpty(creditCardVO.getPreApprovalCode()))
                list.add(creditCardVO);
        }
        return list;
    }

    /**
     * Scan success asks the view to confirm adding the scanned card; errors and cancels only show
     * a snackbar.
     */
    PSCard.PSCardListener psCardListener = new PSCard.PSCardListener() {
        @Override
        public void onSuccess(PSCardResult psCardResult) {
            view.confirAddCard(psCardResult);
        }

        @Override
        public void onError(Exception e) {
            view.setSnackBarError();
        }

        @Override
        public void onCancelled() {
            view.setSnackBarCancelled();
        }
    };
}
