package br.com.obnelia.pslibs.checkout_in_app;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;

import br.com.obnelia.pslibs.checkout_in_app.pscard.manager.PSCard;
import br.com.obnelia.pslibs.checkout_in_app.pscard.view.activity.PSCardScanActivity;
import br.com.obnelia.pslibs.checkout_in_app.pscard.view.fragment.impl.ApprovalCardFragment;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardCreateValidatorPreApproval;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardResult;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CreditCardVO;
import br.com.obnelia.pslibs.ui.FancyEditField;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PSCard's entry screen, approval and authorisation of a card. */
public class CardJobsTest extends Jobs {

    @Test
    public void scanEntryTokenisesTheCard() {
        PSCard first = PSCard.getInstance();
        PSCard.clearInstance();
        assertNotSame(first, PSCard.getInstance());
        PSCard.getInstance().init(host, spy(PSCard.PSCardListener.class));
        PSCard.getInstance().setPageIndicator(3);
        PSCard.getInstance().scan();
        Intent started = shadowOf(host).peekNextStartedActivity();
        assertEquals(PSCardScanActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("PAGE_INDICATOR", 0));
        PSCardScanActivity scan = enterCard("378282246310005", "1234");
        assertEquals(View.VISIBLE, scan.findViewById(R.id.page_indicator).getVisibility());
        assertTrue(((FancyEditField) scan.findViewById(R.id.card_cvv_field)).getEditTextReference().isFocusableInTouchMode());
        PSCardResult result = (PSCardResult) await("onSuccess");
        assertEquals("amex", result.getBrand());
        assertEquals("0005", result.getFinalCard());
        assertEquals("12/" + YY, result.getDateValidity());
        assertTrue(result.getDfTransientToken().length() > 0);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void retypedCardIsLookedUpAgainAndAnUnknownOneOnlyFails() {
        PSCard.getInstance().init(host, spy(PSCard.PSCardListener.class));
        PSCard.getInstance().scan();
        PSCardScanActivity scan = Robolectric.buildActivity(PSCardScanActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        FancyEditField number = scan.findViewById(R.id.card_number_field);
        BooleanSupplier flag = () -> scan.findViewById(R.id.container_flag).getVisibility() == View.VISIBLE;
        number.setValue("4111111111111111");
        await(flag);
        number.setValue("41");
        number.setValue("5555555555554444");
        await(flag);
        number.setValue("60");
        number.setValue("6011111111111117");
        ((FancyEditField) scan.findViewById(R.id.card_name_field)).setValue("ANA SILVA");
        ((FancyEditField) scan.findViewById(R.id.card_validity_field)).setValue("12/" + YY);
        ((FancyEditField) scan.findViewById(R.id.card_cvv_field)).setValue("123");
        ((FancyEditField) scan.findViewById(R.id.card_name_field)).setValue("ANA");
        assertTrue(scan.findViewById(R.id.btn_continue).isEnabled());
        scan.findViewById(R.id.btn_continue).performClick();
        await("onError");
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
            idle();
        }
        assertTrue(((Exception) got.get("onError")).getMessage().startsWith("Não foi possível reconhecer a bandeira"));
    }

    @Test
    public void rotatedEntryKeepsTheTypedNumberAndTokenises() {
        PSCard.getInstance().init(host, spy(PSCard.PSCardListener.class));
        PSCard.getInstance().scan();
        ActivityController<PSCardScanActivity> rotating = Robolectric.buildActivity(PSCardScanActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        ((FancyEditField) rotating.get().findViewById(R.id.card_number_field)).setValue("4111111111111111");
        PSCardScanActivity scan = rotating.recreate().get();
        await(() -> scan.findViewById(R.id.container_flag).getVisibility() == View.VISIBLE);
        assertEquals("4111111111111111", ((FancyEditField) scan.findViewById(R.id.card_number_field)).getValue());
        ((FancyEditField) scan.findViewById(R.id.card_name_field)).setValue("ANA SILVA");
        ((FancyEditField) scan.findViewById(R.id.card_validity_field)).setValue("12/" + YY);
        ((FancyEditField) scan.findViewById(R.id.card_cvv_field)).setValue("123");
        scan.findViewById(R.id.btn_continue).performClick();
        assertEquals("1111", ((PSCardResult) await("onSuccess")).getFinalCard());
    }

    @Test
    public void backOnTheEntryScreenIsCancelled() {
        PSCard.getInstance().init(host, spy(PSCard.PSCardListener.class));
        PSCard.getInstance().scan();
        Robolectric.buildActivity(PSCardScanActivity.class, shadowOf(host).getNextStartedActivity()).setup().get().onBackPressed();
        assertTrue(got.containsKey("onCancelled"));
    }

    @Test
    public void approvalAddsTheCardAndRetryFindsItApproved() {
        String token = account("cartao" + System.nanoTime() + "@example.com");
        PSCardResult card = card("5555555555554444", "321");
        PSCard.getInstance().approvalCard(preApproval(token, card.getBrand(), card.getDateValidity(), card.getDfTransientToken(), null),
                BOX, host, spy(PSCard.PSCardApprovalListener.class));
        idle();
        assertTrue(host.getSupportFragmentManager().findFragmentById(BOX) instanceof ApprovalCardFragment);
        String code = (String) take("onSuccess");
        CreditCardVO added = cards(token).get(0);
        assertEquals(code, added.getPreApprovalCode());
        assertEquals("4444", added.getHolderNumber());
        PSCard.getInstance().retryApprovalCard(code, preApproval(token, "mastercard", "", "", "4444"), BOX, host,
                spy(PSCard.PSCardApprovalListener.class));
        assertEquals(code, await("onSuccess"));
    }

    @Test
    public void parcelledApprovalKeepsItsSeller() {
        String token = account("pacote" + System.nanoTime() + "@example.com");
        PSCardResult card = card("4111111111111111", "123");
        Parcel parcel = Parcel.obtain();
        preApproval(token, card.getBrand(), card.getDateValidity(), card.getDfTransientToken(), null).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PSCard.getInstance().approvalCard(PSCardCreateValidatorPreApproval.CREATOR.createFromParcel(parcel), BOX, host,
                spy(PSCard.PSCardApprovalListener.class));
        String code = (String) take("onSuccess");
        assertEquals(code, cards(token).get(0).getPreApprovalCode());
    }

    @Test
    public void approvalWithAnExpiredSessionIsAnError() {
        PSCard.getInstance().approvalCard(preApproval("expirado", "visa", "12/" + YY, "df", null), BOX, host,
                spy(PSCard.PSCardApprovalListener.class));
        await("onError");
    }

    @Test
    public void authorizeCardWithItsCvvOrRefused() {
        String token = account("cvv" + System.nanoTime() + "@example.com");
        approve(token, card("4111111111111111", "123"));
        CreditCardVO stored = cards(token).get(0);
        PSCard.getInstance().authorizeCard(BOX, host, preApproval(token, "visa", stored.getDateExpiration(), stored.getDfToken(), "1111"),
                "123", spy(PSCard.PSCardApprovalListener.class));
        String code = (String) take("onSuccess");
        assertNotEquals(stored.getPreApprovalCode(), code);
        assertEquals(code, cards(token).get(0).getPreApprovalCode());
        PSCard.getInstance().authorizeCard(BOX, host, preApproval(token, "visa", stored.getDateExpiration(), stored.getDfToken(), "1111"),
                "12", spy(PSCard.PSCardApprovalListener.class));
        await("onError");
    }
}
