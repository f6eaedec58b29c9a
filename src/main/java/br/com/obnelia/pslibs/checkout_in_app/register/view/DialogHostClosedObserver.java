package br.com.obnelia.pslibs.checkout_in_app.register.view;

/**
 * interface para notificar se o usuário clicou em OK ou voltar do android
 * para que o dialog fique aberto (e obtenha o ID do usuário)
 */

public interface DialogHostClosedObserver {

    /**
     * Action codes passed to onDialogClose. Each value must stay distinct.
     */
    int DIMISS_BACK_ANDROID_BUTTON = 0;
    int DIMISS_OK_BUTTON = 1;
    int COMPLETE_REGISTER = 2;

    /**
     * Receives one of the action constants above.
     */
    void onDialogClose(int action);

}
