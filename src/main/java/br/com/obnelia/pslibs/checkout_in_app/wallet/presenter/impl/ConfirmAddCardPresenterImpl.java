/*
 * Confirms a card and requests its pre-approval. setPsCardResult deserializes the card JSON,
 * psCardInit binds the PSCard singleton to the view's activity, and approvalCard builds the
 * request from seller credentials, the token stored by DataStorageApp and the card result, sending
 * it to the container id set with setPagSeguroContainer. A successful scan triggers approvalCard,
 * and approval outcomes reach psCardApprovalListener, which on success saves the card as main card
 * and leaves the screen. psCardInit must run before approvalCard or psCardScan, since both use
 * psCard.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl;

import br.com.obnelia.pslibs.checkout_in_app.pscard.manager.PSCard;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardCreateValidatorPreApproval;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardResult;
import br.com.obnelia.pslibs.checkout_in_app.wallet.PSCheckoutWallet;
import br.com.obnelia.pslibs.checkout_in_app.wallet.bo.DataStorageApp;
import br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.ConfirmAddCardPresenter;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.ConfirmAddCardView;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CreditCardVO;

import com.google.gson.Gson;

public class ConfirmAddCardPresenterImpl implements ConfirmAddCardPresenter {

    private PSCard psCard;
    private ConfirmAddCardView view;
    /**
     * Set only by setPsCardResult. approvalCard and the approval success handler both read it, so
     * it must be set before approval.
     */
    private PSCardResult psCardResult;
    /**
     * Stays 0 until setPagSeguroContainer is called; it is passed as the container for the
     * approval UI.
     */
    private int pagSeguroContainer;


    @Override
    public void attachView(ConfirmAddCardView view) {
        this.view = view;
    }

    @Override
    public void psCardInit() {

        psCard = PSCard.getInstance();
        psCard.init(view.getActivity(), psCardListener);
    }

    @Override
    public void approvalCard() {
        // Unlike the registration flow, the user token here is read from DataStorageApp for the
        // view's activity.
        PSCardCreateValidatorPreApproval psCardCreateValidatorPreApproval =
                new PSCardCreateValidatorPreApproval
                        (
                                PSCheckoutWallet.getSeller().getEmail(),
                                PSCheckoutWallet.getSeller().getToken(),
                                DataStorageApp.getToken(view.getActivity()),
                                psCardResult.getBrand(),
                                psCardResult.getHolderName(),
                                psCardResult.getDateValidity(),
                                psCardResult.getDfTransientToken(),
                                null
                        );

        psCard.approvalCard(
                psCardCreateValidatorPreApproval,
                pagSeguroContainer,
                view.getActivity(),
                psCardApprovalListener);
    }

  @Override
  public void setPsCardResult(String psCardResult) {
      Gson gson = new Gson();
      // Gson returns null for a null input string, in which case approvalCard would fail on the
      // first getter.
      this.psCardResult = gson.fromJson(psCardResult,PSCardResult.class);
  }

  @Override
  public PSCardResult getPsCardResult() {
      return psCardResult;
  }

  @Override
  public void psCardScan() {
      psCard.scan();
  }

  @Override
  public void setPagSeguroContainer(int pagSeguroContainer) {
      this.pagSeguroContainer = pagSeguroContainer;
  }

  PSCard.PSCardListener psCardListener = new PSCard.PSCardListener() {
        @Override
        public void onSuccess(PSCardResult psCardResult) {
            // Starts approval using the card result held in the field, which setPsCardResult
            // filled.
            approvalCard();
        }

      @Override
      public void onError(Exception exception) {
          view.onCardError();
      }

      @Override
      public void onCancelled() {
          view.onCardCancelled();
      }
  };

    PSCard.PSCardApprovalListener psCardApprovalListener = new PSCard.PSCardApprovalListener() {
        @Override
        public void onSuccess(String preApprovalCode) {
            // The success message is shown first; then the card is stored as main card.
            view.onMessageSuccess();
            CreditCardVO creditCardVO = new CreditCardVO();
            creditCardVO.setOperator(psCardResult.getBrand());
            creditCardVO.setCodTemplate(psCardResult.getBrand());
            creditCardVO.setHolderName(psCardResult.getHolderName());
            creditCardVO.setHolderNumber(psCardResult.getFinalCard());
            creditCardVO.setPreApprovalCode(preApprovalCode);

            DataStorageApp.setMainCard(view.getActivity(), creditCardVO);


            // Popping twice leaves both this confirmation screen and the one beneath it.
            view.callPopBackStack();
            view.callPopBackStack();
        }

        @Override
        public void onError(Exception exception) {
            view.onCardError();
            // An error both marks the card error and shows the failure state.
            view.showFail();

        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onFail(String errorCode, String errorMessage) {
            // The snack shows both values, for example "Error code: E1 Declined", next to the
            // failure state.
            view.setSnackMessage("Error code: " + errorCode + " " + errorMessage);
            view.showFail();
        }

        @Override
        public void onRefusedCard() {
            view.showRefusedCard();
        }

        // Only the code and message reach the snack; the approval code in the first argument is
        // not stored here.
        @Override
        public void onTimeOut(String s, String errorCode, String errorMessage) {
            view.setSnackMessage("Error code: " + errorCode + " " + errorMessage);
            view.showTimeOut();
        }

    };
}
