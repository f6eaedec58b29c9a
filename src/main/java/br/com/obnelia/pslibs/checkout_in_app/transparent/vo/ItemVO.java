/*
 * Describes one purchase item whose amount is stored as a two-decimal string; id and quantity
 * default to "1", and setters return this for chaining.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

import java.text.DecimalFormat;

public class ItemVO {

    private String id;
    private String description;
    private String amount;
    private String quantity;

    public ItemVO(Double amount, String description) {
        DecimalFormat df = new DecimalFormat("#0.00");
        // DecimalFormat uses the default locale's decimal separator, so any comma is swapped for a
        // dot: 12.5 formats as "12,50" in a comma locale and is stored as "12.50".
        this.amount = df.format(amount).replace(",", ".");
        this.id = "1";
        this.description = description;
        this.quantity = "1";
    }

    public ItemVO(Double amount, String description, String quantity) {
        DecimalFormat df = new DecimalFormat("#0.00");
        this.amount = df.format(amount).replace(",", ".");
        this.id = "1";
        this.description = description;
        this.quantity = quantity;
    }

    public ItemVO setAmount(String amount){
        this.amount = amount;
        return this;
    }

    public ItemVO setDescription(String description){
        this.description = description;
        return this;
    }

    public ItemVO setId(String id){
        this.id = id;
        return this;
    }

    public ItemVO setQuantity(String quantity){
        this.quantity = quantity;
        return this;
    }
}
