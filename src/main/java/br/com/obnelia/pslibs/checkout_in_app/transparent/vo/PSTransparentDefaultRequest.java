/*
 * Holds the payer's identity, contact, address, order, card and installment data for a transparent
 * payment as one mutable object. Every setter stores its argument as given and returns this, so a
 * caller can chain the calls in any order. Getters return the stored values unchanged. No field is
 * checked, parsed or required, so a field never set reads back as null, and quantity reads back as
 * 0.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

/**
 * Class that represents the request VO object that will be used in the call to the UOL API for
 * transparent payment
 * <p>
 * Class que representa o objeto VO da requisição que será utilizado na chamada a API do UOL para
 * pagamento transparente.
 */
public class PSTransparentDefaultRequest {

    /**
     * Document number is kept as raw text. No format or digit check happens here.
     */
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
    /**
     * Total value and amount stay strings. Nothing here converts them to numbers or checks that
     * they agree with quantity.
     */
    private String totalValue;
    private String descriptionPayment;
    /**
     * The only primitive field. If setQuantity is never called it defaults to 0 rather than null.
     */
    private int quantity;
    private String amount;
    private String birthDate;

    /**
     * Card number, expiry month and year, and security code are plain strings. Their getters
     * return them exactly as they were set.
     */
    private String creditCard;
    private String expMonth;
    private String expYear;
    private String cvv;
    /**
     * The field name is singular, but it is reached through setInstallments and getInstallments.
     */
    private InstallmentVO installment;
    private String extraAmount;
    /**
     * The spelling "nottification" is used the same way by the field, its getter and its setter.
     * Renaming one of them means renaming all three together with their callers.
     */
    private String nottificationUrl;
    private String creditCardName;


    /**
     * Returning this lets calls such as setName(...).setEmail(...) be chained on the same
     * instance.
     */
    public PSTransparentDefaultRequest setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
        return this;
    }

    public PSTransparentDefaultRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public PSTransparentDefaultRequest setName(String name) {
        this.name = name;
        return this;
    }

    public PSTransparentDefaultRequest setAreaCode(String areaCode) {
        this.areaCode = areaCode;
        return this;
    }

    public PSTransparentDefaultRequest setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    public PSTransparentDefaultRequest setPostalCode(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }

    public PSTransparentDefaultRequest setCountry(String country) {
        this.country = country;
        return this;
    }

    public PSTransparentDefaultRequest setState(String state) {
        this.state = state;
        return this;
    }

    public PSTransparentDefaultRequest setCity(String city) {
        this.city = city;
        return this;
    }

    public PSTransparentDefaultRequest setDistrict(String district) {
        this.district = district;
        return this;
    }

    public PSTransparentDefaultRequest setStreet(String street) {
        this.street = street;
        return this;
    }

    public PSTransparentDefaultRequest setAddressNumber(String addressNumber) {
        this.addressNumber = addressNumber;
        return this;
    }

    public PSTransparentDefaultRequest setAddressComplement(String addressComplement) {
        this.addressComplement = addressComplement;
        return this;
    }

    public PSTransparentDefaultRequest setTotalValue(String totalValue) {
        this.totalValue = totalValue;
        return this;
    }

    public PSTransparentDefaultRequest setDescriptionPayment(String descriptionPayment) {
        this.descriptionPayment = descriptionPayment;
        return this;
    }

    public PSTransparentDefaultRequest setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public PSTransparentDefaultRequest setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public PSTransparentDefaultRequest setBirthDate(String birthDate) {
        this.birthDate = birthDate;
        return this;
    }

    public PSTransparentDefaultRequest setCreditCard(String creditCard) {
        this.creditCard = creditCard;
        return this;
    }

    public PSTransparentDefaultRequest setExpMonth(String expMonth) {
        this.expMonth = expMonth;
        return this;
    }

    public PSTransparentDefaultRequest setExpYear(String expYear) {
        this.expYear = expYear;
        return this;
    }

    public PSTransparentDefaultRequest setCvv(String cvv) {
        this.cvv = cvv;
        return this;
    }

    /**
     * Stores the given InstallmentVO reference itself, so changes made to that object later show
     * through getInstallments.
     */
    public PSTransparentDefaultRequest setInstallments(InstallmentVO installment) {
        this.installment = installment;
        return this;
    }

    public PSTransparentDefaultRequest setExtraAmount(String extraAmount) {
        this.extraAmount = extraAmount;
        return this;
    }

    /**
     * This getter sits among the setters. It returns the value last passed to setNottificationUrl,
     * or null if that was never called.
     */
    public String getNottificationUrl() {
        return nottificationUrl;
    }

    public PSTransparentDefaultRequest setNottificationUrl(String nottificationUrl) {
        this.nottificationUrl = nottificationUrl;
        return this;
    }

    public PSTransparentDefaultRequest setCreditCardName(String creditCardName) {
        this.creditCardName = creditCardName;
        return this;
    }

    /**
     * From here down, each getter returns its field with no defaulting or formatting.
     */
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

    public String getTotalValue() {
        return totalValue;
    }

    public String getDescriptionPayment() {
        return descriptionPayment;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getAmount() {
        return amount;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getCreditCard() {
        return creditCard;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public String getExpYear() {
        return expYear;
    }

    public String getCvv() {
        return cvv;
    }

    /**
     * Returns the same InstallmentVO instance that was passed to setInstallments, not a copy.
     */
    public InstallmentVO getInstallments() {
        return installment;
    }

    public String getExtraAmount() {
        return extraAmount;
    }

    public String getCreditCardName() {
        return creditCardName;
    }
}
