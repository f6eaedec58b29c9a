package br.com.obnelia.pslibs.checkout_in_app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import br.com.obnelia.pslibs.checkout_in_app.register.SafePayRegister;
import br.com.obnelia.pslibs.checkout_in_app.wallet.bo.DataStorageApp;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.PSCardNoVerifiedListener;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments.ConfirmAddCardFragment;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments.ConfirmAuthorizeCardFragment;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments.EntryCvvFragment;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments.FailRegisterFragment;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments.ListCardsFragment;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments.RegisterFragment;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments.SuccessRegisterFragment;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.util.FragmentFlowManager;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CreditCardVO;
import br.com.obnelia.pslibs.ui.FancyEditField;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The wallet's screens, used as a buyer uses them. The login screen, shown again, closes itself. */
public class WalletScreensTest extends Jobs {

    @Before
    public void initWallet() {
        PSCheckout.initWallet(host, config());
    }

    private Fragment shown() {
        idle();
        return host.getSupportFragmentManager().findFragmentById(BOX);
    }

    private View login(String email, String password) {
        PSCheckout.showListCards();
        View login = shown().getView();
        type(login, R.id.mail_field, email);
        type(login, R.id.password_field, password);
        login.findViewById(R.id.btn_login_enter).performClick();
        return login;
    }

    @Test
    public void loginOpensTheCardList() {
        String email = "entra" + System.nanoTime() + "@example.com";
        account(email);
        login(email, "senha123");
        await(() -> shown() instanceof ListCardsFragment);
        assertTrue(PSCheckout.isLoggedUser());
        assertEquals(email, DataStorageApp.getEmail(host));
    }

    @Test
    public void loginAnsweredAfterARotationKeepsTheSession() {
        String email = "gira" + System.nanoTime() + "@example.com";
        account(email);
        login(email, "senha123");
        host.recreate();
        await(() -> PSCheckout.isLoggedUser());
    }

    @Test
    public void refusedLoginMarksTheForm() {
        String email = "erra" + System.nanoTime() + "@example.com";
        account(email);
        View login = login(email, "outra123");
        await(() -> login.findViewById(R.id.tv_login_fail).getVisibility() == View.VISIBLE);
        assertFalse(PSCheckout.isLoggedUser());
    }

    @Test
    public void forgotPasswordIsRequestedFromItsPanel() {
        String email = "esqueci" + System.nanoTime() + "@example.com";
        account(email);
        PSCheckout.showListCards();
        View login = shown().getView();
        login.findViewById(R.id.btn_forgot_password).performClick();
        View panel = login.findViewById(R.id.painel_forgot_password);
        assertEquals(View.VISIBLE, panel.getVisibility());
        type(login, R.id.mail_field, email);
        login.findViewById(R.id.btn_request_forgot_password).performClick();
        await(() -> panel.getVisibility() == View.GONE);
    }

    private View register(String email) {
        PSCheckout.showListCards();
        shown().getView().findViewById(R.id.btn_create_account).performClick();
        assertTrue(shown() instanceof RegisterFragment);
        View box = host.findViewById(BOX);
        fillWizard(box, email);
        return box;
    }

    @Test
    public void registerAddsTheCapturedCardAndLeavesTheUserLoggedIn() {
        String email = "cadastro" + System.nanoTime() + "@example.com";
        register(email).findViewById(R.id.conclude_button).performClick();
        await(() -> shown() instanceof SuccessRegisterFragment);
        assertTrue(((TextView) shown().getView().findViewById(R.id.register_success_details_text)).getText().toString().contains(email));
        CreditCardVO main = DataStorageApp.getMainCard(host);
        assertEquals("1111", main.getHolderNumber());
        assertEquals(cards(DataStorageApp.getToken(host)).get(0).getPreApprovalCode(), main.getPreApprovalCode());
        shown().getView().findViewById(R.id.finish_button).performClick();
        assertNull(shown());
        assertTrue(PSCheckout.isLoggedUser());
    }

    @Test
    public void emailInUseOffersTheLoginAndTheWizardStartsAfresh() {
        String email = "usado" + System.nanoTime() + "@example.com";
        account(email);
        PSCheckout.showListCards();
        shown().getView().findViewById(R.id.btn_create_account).performClick();
        type(shown().getView(), R.id.mail_field, email);
        AlertDialog offer = dialog("Este e-mail já tem uma conta.");
        assertEquals(email, ((FancyEditField) offer.findViewById(R.id.mail_field)).getValue());
        offer.findViewById(R.id.btn_forgot_password).performClick();
        offer.findViewById(R.id.btn_request_forgot_password).performClick();
        await(() -> offer.findViewById(R.id.painel_forgot_password).getVisibility() == View.GONE);
        offer.findViewById(R.id.continue_this_register_button).performClick();
        assertTrue(PSCheckout.onBackPressed(host));
        host.onBackPressed();
        PSCheckout.showListCards();
        shown().getView().findViewById(R.id.btn_create_account).performClick();
        assertTrue(shown() instanceof RegisterFragment);
        assertEquals(257, SafePayRegister.getState().getStep());
    }

    @Test
    public void refusedRegisterShowsTheFailScreen() {
        String email = "repetido" + System.nanoTime() + "@example.com";
        View box = register(email);
        account(email);
        box.findViewById(R.id.conclude_button).performClick();
        await(() -> shown() instanceof FailRegisterFragment);
        assertTrue(((TextView) shown().getView().findViewById(R.id.register_details_text)).getText().toString().contains("E-mail já cadastrado"));
        shown().getView().findViewById(R.id.finish_button).performClick();
        assertNull(shown());
        assertFalse(PSCheckout.isLoggedUser());
    }

    @Test
    public void addedCardIsConfirmedAndBecomesTheMainCard() {
        String token = account("novo" + System.nanoTime() + "@example.com");
        DataStorageApp.setToken(host, token);
        PSCheckout.showListCards();
        await(() -> shown() instanceof ListCardsFragment);
        shown().getView().findViewById(R.id.btn_add_card).performClick();
        enterCard("5555555555554444", "321");
        await(() -> shown() instanceof ConfirmAddCardFragment);
        assertEquals("4444", ((TextView) shown().getView().findViewById(R.id.tv_final_card)).getText().toString());
        shown().getView().findViewById(R.id.conclude_button).performClick();
        await(() -> DataStorageApp.getMainCard(host) != null);
        assertEquals(cards(token).get(0).getPreApprovalCode(), DataStorageApp.getMainCard(host).getPreApprovalCode());
        assertEquals("4444", DataStorageApp.getMainCard(host).getHolderNumber());
    }

    @Test
    public void cvvEntryAuthorizesAStoredCard() {
        String token = walletUser();
        CreditCardVO card = cards(token).get(0);
        EntryCvvFragment entry = new EntryCvvFragment();
        entry.setPsCardCreateValidatorPreApproval(preApproval(token, card.getOperator(), card.getDateExpiration(), card.getDfToken(), "1111"));
        entry.setPsCardNoVerifiedListener(spy(PSCardNoVerifiedListener.class));
        Bundle container = new Bundle();
        container.putInt("pagSeguroContainer", BOX);
        new FragmentFlowManager(host.getSupportFragmentManager(), BOX, container).replaceFragment(entry, EntryCvvFragment.TAG);
        View cvv = shown().getView();
        assertTrue(((TextView) cvv.findViewById(R.id.tv_card_number)).getText().toString().endsWith("1111"));
        type(cvv, R.id.card_cvv_field, "123");
        assertTrue(cvv.findViewById(R.id.btn_continue).isEnabled());
        cvv.findViewById(R.id.btn_continue).performClick();
        shown().getView().findViewById(R.id.conclude_button).performClick();
        dialog("verificado").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        take("onSuccess");
        assertEquals(cards(token).get(0).getPreApprovalCode(), DataStorageApp.getMainCard(host).getPreApprovalCode());
    }

    /** The CVV screen for a stored visa ending 1111, shown in the host. */
    private View cvvEntry() {
        EntryCvvFragment entry = new EntryCvvFragment();
        entry.setPsCardCreateValidatorPreApproval(preApproval("sessao", "visa", "12/" + YY, "df", "1111"));
        entry.setPsCardNoVerifiedListener(spy(PSCardNoVerifiedListener.class));
        Bundle container = new Bundle();
        container.putInt("pagSeguroContainer", BOX);
        new FragmentFlowManager(host.getSupportFragmentManager(), BOX, container).replaceFragment(entry, EntryCvvFragment.TAG);
        return shown().getView();
    }

    @Test
    public void recreatedCvvEntryGoesBack() {
        ActivityController<Host> rotating = Robolectric.buildActivity(Host.class).setup();
        host = rotating.get();
        cvvEntry();
        host = rotating.recreate().get();
        assertNull(shown());
    }

    @Test
    public void recreatedAuthorizeConfirmationGoesBack() {
        ActivityController<Host> rotating = Robolectric.buildActivity(Host.class).setup();
        host = rotating.get();
        View cvv = cvvEntry();
        type(cvv, R.id.card_cvv_field, "123");
        cvv.findViewById(R.id.btn_continue).performClick();
        assertTrue(shown() instanceof ConfirmAuthorizeCardFragment);
        host = rotating.recreate().get();
        assertNull(shown());
    }
}
