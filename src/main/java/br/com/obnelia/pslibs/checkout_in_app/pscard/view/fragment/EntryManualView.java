/*
 * Contract for the manual card-entry screen: fixed input length, card image visibility, and access
 * to the flow presenter.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.view.fragment;

import br.com.obnelia.pslibs.checkout_in_app.pscard.presenter.impl.FlowPresenter;

public interface EntryManualView {

    void setValidatorFixedLenght(int max);

    void setVisibleImageCard();

    void setGoneImageCard();

    FlowPresenter getFlowPresenter();

}
