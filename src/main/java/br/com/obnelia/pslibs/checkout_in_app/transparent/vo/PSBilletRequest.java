/*
 * Collects payer, address and payment data for a billet request through chainable setters that
 * return this, with a getter for each field to read the request back. No value is checked or
 * formatted here, so later code gets values exactly as they were set. For example, new
 * PSBilletRequest().setName(n).setEmail(e).setQuantity(1) fills three fields and leaves the rest
 * at their defaults.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

public class PSBilletRequest {

    private String documentNumber;
    private String email;
    private String name;
    private String areaCode;
    private String phoneNumber;
    private String postalCode;
    private String country;
    private String state;
    private String city;
    private String district;
    private String street;
    private String addressNumber;
    private String addressComplement;
    private String nottificationUrl;
    /**
     * Kept as text, unlike totalValue and amount, so any number formatting is up to the caller.
     */
    private String extraAmount;
    /**
     * Primitive, so an unset total reads as 0.0 and cannot be told apart from a real zero.
     */
    private double totalValue;
    private String descriptionPayment;
    /**
     * Also primitive: it defaults to 0 and accepts zero or negative counts without complaint.
     */
    private int quantity;
    /**
     * Boxed, so it stays null until setAmount is called, unlike totalValue.
     */
    private Double amount;

    /**
     * Stored as a string, so any leading zeros and punctuation are kept as given.
     */
    public PSBilletRequest setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
        return this;
    }

    public PSBilletRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public PSBilletRequest setName(String name) {
        this.name = name;
        return this;
    }

    public PSBilletRequest setAreaCode(String areaCode) {
        this.areaCode = areaCode;
        return this;
    }

    public PSBilletRequest setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    public PSBilletRequest setCountry(String country) {
        this.country = country;
        return this;
    }

    public PSBilletRequest setState(String state) {
        this.state = state;
        return this;
    }

    public PSBilletRequest setCity(String city) {
        this.city = city;
        return this;
    }

    public PSBilletRequest setDistrict(String district) {
        this.district = district;
        return this;
    }

    public PSBilletRequest setStreet(String street) {
        this.street = street;
        return this;
    }

    public PSBilletRequest setAddressNumber(String addressNumber) {
        this.addressNumber = addressNumber;
        return this;
    }

    public PSBilletRequest setAddressComplement(String addressComplement) {
        this.addressComplement = addressComplement;
        return this;
    }

    public PSBilletRequest setTotalValue(double totalValue) {
        this.totalValue = totalValue;
        return this;
    }

    public PSBilletRequest setDescriptionPayment(String descriptionPayment) {
        this.descriptionPayment = descriptionPayment;
        return this;
    }

    public PSBilletRequest setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public PSBilletRequest setPostalCode(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }

    /**
     * Accepts null, which puts the field back in its unset state.
     */
    public PSBilletRequest setAmount(Double amount) {
        this.amount = amount;
        return this;
    }

    public String getNottificationUrl() {
        return nottificationUrl;
    }

    /**
     * Stores nottificationUrl as given, with no format check.
     */
    public PSBilletRequest setNottificationUrl(String nottificationUrl) {
        this.nottificationUrl = nottificationUrl;
        return this;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getAddressNumber() {
        return addressNumber;
    }

    public String getAddressComplement() {
        return addressComplement;
    }

    /**
     * Returns 0.0 when setTotalValue has never been called.
     */
    public double getTotalValue() {
        return totalValue;
    }

    public String getDescriptionPayment() {
        return descriptionPayment;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * May return null; unboxing it into a double then throws NullPointerException.
     */
    public Double getAmount() {
        return amount;
    }

    /**
     * Null until setExtraAmount is called.
     */
    public String getExtraAmount() {
        return extraAmount;
    }

    /**
     * Declared after the getters, but returns this like the other setters.
     */
    public PSBilletRequest setExtraAmount(String extraAmount) {
        this.extraAmount = extraAmount;
        return this;
    }
}
