package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

public class InstallmentDefault {

    private String quantity;
    private Double value;

    public InstallmentDefault(String quantity, Double value) {
        this.quantity = quantity;
        this.value = value;
    }
}
