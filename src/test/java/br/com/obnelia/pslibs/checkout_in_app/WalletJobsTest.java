package br.com.obnelia.pslibs.checkout_in_app;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import br.com.obnelia.pslibs.checkout_in_app.wallet.PSCheckoutWallet;
import br.com.obnelia.pslibs.checkout_in_app.wallet.bo.DataStorageApp;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.MainCardCallback;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.PSCheckoutListener;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.components.PaymentButton;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments.ListCardsFragment;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments.LoginFragment;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PSCheckoutRequest;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PSWalletMainCardVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PagSeguroResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import servidores.Pagamentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet facade, its card list and the PaymentButton. */
public class WalletJobsTest extends Jobs {

    private static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};

    private Fragment shown() {
        idle();
        return host.getSupportFragmentManager().findFragmentById(BOX);
    }

    private static PSCheckoutRequest order() {
        return new PSCheckoutRequest().withReferenceCode("R1").withNewItem("Ingresso", "2", 35.0, "7");
    }

    private RecyclerView verifiedCards() {
        RecyclerView list = shown().getView().findViewById(R.id.rv_cards_verified);
        await(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    @Test
    public void initReadiesBothSidesAndLoginComesFirst() {
        PSCheckout.init(host, config());
        assertFalse(PSCheckout.isLoggedUser());
        PSCheckout.showListCards();
        assertTrue(shown() instanceof LoginFragment);
    }

    @Test
    public void cardListShowsTheAccountCardsAndRemovesASwipedOne() throws Exception {
        String token = walletUser();
        PSCheckout.initWallet(host, config());
        assertTrue(PSCheckout.isLoggedUser());
        PSCheckout.showListCards();
        assertTrue(shown() instanceof ListCardsFragment);
        RecyclerView list = verifiedCards();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, shown().getView().findViewById(R.id.btn_pay).getVisibility());
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0))).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(cards(token).isEmpty());
        assertNull(DataStorageApp.getMainCard(host));
    }

    @Test
    public void payWalletPaysWithTheMainCard() {
        walletUser();
        PSCheckout.initWallet(host, config());
        PSCheckout.payWallet(order(), spy(PSCheckoutListener.class));
        assertTrue(got.containsKey("onProgress"));
        PagSeguroResponse response = (PagSeguroResponse) paid("onSuccess");
        assertEquals("APPROVED", Pagamentos.situacoes().get(response.getTransactionId()));
        assertEquals("R1", response.getReferenceCode());
    }

    @Test
    public void refusedWalletPaymentReachesOnFailure() {
        walletUser();
        PSCheckout.initWallet(host, config());
        PSCheckout.payWallet(new PSCheckoutRequest().withReferenceCode("R0").withNewItem("Brinde", "1", 0.0, "8"), spy(PSCheckoutListener.class));
        assertEquals("1004", ((PagSeguroResponse) await("onFailure")).getErrorCode());
        assertFalse(got.containsKey("onSuccess"));
    }

    @Test
    public void withoutMainCardTheListOpensToChooseAndPay() {
        walletUser();
        PSCheckout.clearMainCard(host);
        PSCheckout.initWallet(host, config());
        PSCheckout.payWallet(order(), spy(PSCheckoutListener.class));
        assertTrue(got.containsKey("onCloseProgress"));
        View pay = shown().getView().findViewById(R.id.btn_pay);
        assertEquals(View.VISIBLE, pay.getVisibility());
        verifiedCards().findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("1111", DataStorageApp.getMainCard(host).getHolderNumber());
        pay.performClick();
        assertTrue(((PagSeguroResponse) paid("onSuccess")).isSuccess());
    }

    @Test
    public void getMainCardMatchesTheStoredCardUntilCleared() {
        walletUser();
        PSCheckout.initWallet(host, config());
        PSCheckout.getMainCard(spy(MainCardCallback.class));
        PSWalletMainCardVO main = (PSWalletMainCardVO) take("onSuccess");
        assertEquals("1111", main.getFinalCard());
        assertEquals("visa", main.getCardBrand());
        PSCheckout.clearMainCard(host);
        PSCheckout.getMainCard(spy(MainCardCallback.class));
        assertNull(await("onSuccess"));
    }

    @Test
    public void loginAskedByGetMainCardOpensTheCardListNotAnEarlierOrder() {
        String email = "principal" + System.nanoTime() + "@example.com";
        account(email);
        PSCheckout.initWallet(host, config());
        PSCheckout.payWallet(order(), spy(PSCheckoutListener.class));
        PSCheckout.getMainCard(spy(MainCardCallback.class));
        View login = shown().getView();
        type(login, R.id.mail_field, email);
        type(login, R.id.password_field, "senha123");
        login.findViewById(R.id.btn_login_enter).performClick();
        await(() -> shown() instanceof ListCardsFragment);
        assertFalse(got.containsKey("onProgress"));
    }

    @Test
    public void orderWaitingForLoginIsPaidAfterANewInit() {
        String token = walletUser();
        DataStorageApp.setToken(host, "");
        PSCheckout.initWallet(host, config());
        PSCheckout.payWallet(order(), spy(PSCheckoutListener.class));
        PSCheckout.initWallet(host, config());
        DataStorageApp.setToken(host, token);
        PSCheckoutWallet.getScreenManager().nextScreen(); // as a successful login does
        assertEquals("R1", ((PagSeguroResponse) paid("onSuccess")).getReferenceCode());
    }

    @Test
    public void logoutEndsTheSessionButKeepsTheEmail() {
        walletUser();
        DataStorageApp.setEmail(host, "ana@example.com");
        PSCheckout.initWallet(host, config());
        assertTrue(PSCheckout.isLoggedUser());
        PSCheckout.logout(host);
        assertFalse(PSCheckout.isLoggedUser());
        assertNull(DataStorageApp.getMainCard(host));
        assertEquals("ana@example.com", DataStorageApp.getEmail(host));
    }

    @Test
    public void expiredSessionLogsOutAndClosesTheLibrary() {
        walletUser();
        DataStorageApp.setToken(host, "expirado");
        PSCheckout.initWallet(host, config());
        PSCheckout.showListCards();
        dialog("1009").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(shown());
        assertFalse(PSCheckout.isLoggedUser());
    }

    @Test
    public void backAndHomeOnTheLoginScreen() {
        PSCheckout.initWallet(host, config());
        PSCheckout.showListCards();
        assertTrue(shown() instanceof LoginFragment);
        assertTrue(PSCheckout.onBackPressed(host));
        assertTrue(PSCheckout.onHomeButtonPressed(host));
        assertNull(shown());
    }

    @Test
    public void refusedPhonePermissionHoldsTheLogin() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PHONE);
        PSCheckout.initWallet(host, config());
        PSCheckout.onRequestPermissionsResult(host, 16, PHONE, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(DataStorageApp.isPermissionPhoneState(host));
        PSCheckout.showListCards();
        View login = shown().getView();
        ((br.com.obnelia.pslibs.ui.FancyEditField) login.findViewById(R.id.mail_field)).setValue("ana@example.com");
        ((br.com.obnelia.pslibs.ui.FancyEditField) login.findViewById(R.id.password_field)).setValue("senha123");
        Object before = shadowOf(host).getLastRequestedPermission();
        login.findViewById(R.id.btn_login_enter).performClick();
        assertNotSame(before, shadowOf(host).getLastRequestedPermission());
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing()); // the loading
        PSCheckout.onRequestPermissionsResult(host, 16, PHONE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(DataStorageApp.isPermissionPhoneState(host));
        assertFalse(PSCheckout.isLoggedUser());
    }

    @Test
    public void paymentButtonShowsTheMainCardAndPays() {
        walletUser();
        PaymentButton button = new PaymentButton(host);
        button.configurePayment("7", "Ingresso", 35.0, 1, BOX, host, SELLER, TOKEN, spy(PSCheckoutListener.class));
        TextView number = button.findViewById(R.id.tv_number_card);
        await(() -> number.getVisibility() == View.VISIBLE && " **** 1111".equals(number.getText().toString()));
        button.findViewById(R.id.layout_payment).performClick();
        PagSeguroResponse first = (PagSeguroResponse) paid("onSuccess");
        assertTrue(first.isSuccess());
        got.clear();
        button.findViewById(R.id.layout_payment).performClick();
        assertNotEquals(first.getReferenceCode(), ((PagSeguroResponse) paid("onSuccess")).getReferenceCode());
    }
}
