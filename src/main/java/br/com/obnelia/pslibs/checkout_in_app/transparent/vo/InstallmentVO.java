package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

/**
 * One installment option: quantity payments of amount, totalAmount in all.
 */
public class InstallmentVO {

    private int quantity;
    private Double amount;
    private Double totalAmount;

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }
}
