package br.com.obnelia.pslibs.checkout_in_app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import br.com.obnelia.pslibs.checkout_in_app.transparent.api.RestClient;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSBilletListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSCheckoutListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSDownloadBilletListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSInstallmentsListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSSearchAddressListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.util.DataStorageApp;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.InstallmentVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSBilletRequest;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSCheckoutRequest;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSCheckoutResponse;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSInstallmentsResponse;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSTransparentDefaultRequest;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PaymentResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PostalCodeResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.SellerVO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import servidores.Pagamentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The transparent checkout as the app runs it (initTransparent only). */
public class TransparentJobsTest extends Jobs {

    @Before
    public void init() {
        PSCheckout.initTransparent(host, config());
    }

    private static PSTransparentDefaultRequest order(String year) {
        return new PSTransparentDefaultRequest().setDocumentNumber("52998224725").setName("Ana Silva").setEmail("ana@example.com")
                .setAreaCode("11").setPhoneNumber("987654321").setPostalCode("01001000").setCountry("BRA").setState("SP")
                .setCity("São Paulo").setDistrict("Sé").setStreet("Praça da Sé").setAddressNumber("1").setBirthDate("01/01/1990")
                .setCreditCard("4111111111111111").setCreditCardName("ANA SILVA").setCvv("123").setExpMonth("12").setExpYear(year)
                .setTotalValue("150,00").setAmount("150,00").setDescriptionPayment("Ingresso").setQuantity(1);
    }

    @Test
    public void payTransparentDefaultIsPaidOnceApproved() {
        PSCheckout.payTransparentDefault(order(YY), spy(PSCheckoutListener.class), host);
        assertTrue(got.containsKey("onProcessing"));
        PSCheckoutResponse response = (PSCheckoutResponse) paid("onSuccess");
        assertTrue(response.isSuccess());
        assertEquals("APPROVED", Pagamentos.situacoes().get(response.getCode()));
    }

    @Test
    public void eachPaymentStartsItsStatusChecksAfresh() throws Exception {
        RestClient client = new RestClient().initApi();
        Field checks = RestClient.class.getDeclaredField("retryCheckApproveCard");
        checks.setAccessible(true);
        checks.set(client, 9); // as an earlier payment of the session leaves it
        client.payDefault(null, new SellerVO(SELLER, TOKEN), order(YY), spy(PSCheckoutListener.class));
        long unpaid = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > unpaid);
        assertTrue(((PSCheckoutResponse) paid("onSuccess")).isSuccess());
    }

    @Test
    public void statusChecksLeaveTheMainThreadFree() {
        PSCheckout.payTransparentDefault(order(YY), spy(PSCheckoutListener.class), host);
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            long start = System.currentTimeMillis();
            idle();
            assertTrue("the main thread was held", System.currentTimeMillis() - start < 2000);
        }
        assertTrue(((PSCheckoutResponse) paid("onSuccess")).isSuccess());
    }

    @Test
    public void serverRefusalReachesOnFailureWithItsCode() {
        PSCheckout.payTransparentDefault(order("20"), spy(PSCheckoutListener.class), host);
        PSCheckoutResponse response = (PSCheckoutResponse) await("onFailure");
        assertEquals("1002", response.getCode());
        assertEquals("Cartão vencido", response.getMessage());
    }

    @Test
    public void payTransparentGatewayIsPaidOnceApproved() {
        PSCheckoutRequest request = new PSCheckoutRequest().setCreditCard("5555555555554444").setExpMonth("07").setExpYear(YY)
                .setCvv("321").setAmountPayment(80.0).setDescriptionPayment("Camiseta").setInstallments(2).setQuantity("1");
        PSCheckout.payTransparentGateway(request, spy(PSCheckoutListener.class), host);
        PSCheckoutResponse response = (PSCheckoutResponse) paid("onSuccess");
        assertEquals("APPROVED", Pagamentos.situacoes().get(response.getCode()));
    }

    @Test
    public void gatewayChecksTheMonthBeforeSending() {
        int before = Pagamentos.situacoes().size();
        PSCheckoutRequest request = new PSCheckoutRequest().setCreditCard("5555555555554444").setExpMonth("13").setExpYear(YY)
                .setCvv("321").setAmountPayment(80.0).setDescriptionPayment("Camiseta").setInstallments(1).setQuantity("1");
        PSCheckoutListener spy = spy(PSCheckoutListener.class);
        PSCheckout.payTransparentGateway(request, (PSCheckoutListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PSCheckoutListener.class}, (p, m, a) -> {
                    got.put("main", Looper.getMainLooper().isCurrentThread());
                    return m.invoke(spy, a);
                }), host);
        assertEquals("1003", ((PSCheckoutResponse) await("onFailure")).getCode());
        assertEquals(true, got.get("main"));
        assertEquals(before, Pagamentos.situacoes().size());
    }

    @Test
    public void installmentsForTheCardAndAmount() {
        PSCheckout.getInstallments("4111111111111111", "300.00", spy(PSInstallmentsListener.class));
        InstallmentVO first = ((PSInstallmentsResponse) await("onSuccess")).getInstallments().get(0);
        assertEquals(1, first.getQuantity());
        assertEquals(300.0, first.getAmount(), 0.001);
    }

    @Test
    public void postalCodeFoundOrUnknown() {
        PSCheckout.searchPostalCode("01001000", spy(PSSearchAddressListener.class));
        assertEquals("São Paulo", ((PostalCodeResponseVO) await("onSuccess")).getCity());
        PSCheckout.searchPostalCode("99999999", spy(PSSearchAddressListener.class));
        await("onFailure");
    }

    private static PSBilletRequest booklet() {
        return new PSBilletRequest().setDocumentNumber("52998224725").setName("Ana Silva").setEmail("ana@example.com")
                .setAreaCode("11").setPhoneNumber("987654321").setPostalCode("01001000").setCountry("BRA").setState("SP")
                .setCity("São Paulo").setDistrict("Sé").setStreet("Praça da Sé").setAddressNumber("1")
                .setAmount(45.5).setTotalValue(45.5).setDescriptionPayment("Ingresso").setQuantity(2);
    }

    @Test
    public void bookletIsGeneratedAndDownloaded() throws Exception {
        PSCheckout.generateBooklet(booklet(), spy(PSBilletListener.class), host);
        PaymentResponseVO booklet = (PaymentResponseVO) take("onSuccess");
        assertFalse(booklet.getBookletNumber().isEmpty());
        PSCheckout.downloadBillet(booklet.getPaymentLink(), "/boleto.pdf", spy(PSDownloadBilletListener.class));
        File pdf = (File) await("onSuccess");
        assertTrue(pdf.getPath().endsWith("/boleto.pdf") && pdf.length() > 0);
    }

    @Test
    public void bookletWaitsForThePermission() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        PSCheckout.generateBooklet(booklet(), spy(PSBilletListener.class), host);
        idle();
        assertTrue(got.isEmpty());
        PSCheckout.onRequestPermissionsResultTransparent(host, 16, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(((PaymentResponseVO) take("onSuccess")).getPaymentLink().endsWith(".pdf"));
        PSCheckout.initTransparent(host, config());
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        PSCheckout.onRequestPermissionsResultTransparent(host, 16, phone, new int[]{PackageManager.PERMISSION_GRANTED});
        PSCheckout.onRequestPermissionsResultTransparent(host, 16, phone, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(got.isEmpty());
    }

    @Test
    public void permissionAnswerResumesOrRefusesThePayment() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        PSCheckout.payTransparentDefault(order(YY), spy(PSCheckoutListener.class), host);
        assertEquals(16, shadowOf(host).getLastRequestedPermission().requestCode);
        PSCheckout.onRequestPermissionsResultTransparent(host, 16, phone, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("1007", ((PSCheckoutResponse) await("onFailure")).getCode());
        assertFalse(got.containsKey("onSuccess"));
        PSCheckout.onRequestPermissionsResultTransparent(host, 16, phone, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(((PSCheckoutResponse) paid("onSuccess")).isSuccess());
        assertFalse(DataStorageApp.getDnaId(host).isEmpty());
    }
}
