/*
 * Groups a card token, an installment plan, the holder and the billing address into one payment
 * object, built by its constructor and changeable afterwards through setters.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

public class CreditCard {

    private String token;
    private InstallmentDefault installment;
    private CreditCardHolder holder;
    private AddressVO billingAddress;

    public CreditCard(String token, int quantity, Double value, CreditCardHolder holder, AddressVO billingAddress) {
        this.token = token;
        // The installment count becomes a string for InstallmentDefault: quantity 3 with value
        // 49.9 gives an installment of ("3", 49.9). The value is passed through unchanged, null
        // included.
        this.installment = new InstallmentDefault(String.valueOf(quantity), value);
        this.holder = holder;
        this.billingAddress = billingAddress;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public InstallmentDefault getInstallment() {
        return installment;
    }

    public void setInstallment(InstallmentDefault installment) {
        this.installment = installment;
    }

    public CreditCardHolder getHolder() {
        return holder;
    }

    public void setHolder(CreditCardHolder holder) {
        this.holder = holder;
    }

    public AddressVO getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(AddressVO billingAddress) {
        this.billingAddress = billingAddress;
    }
}
