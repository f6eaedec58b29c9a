/*
 * Mutable holder for everything gathered during registration: login, document numbers, personal or
 * company details, address, device data, and the outcome fields token and error. Every field has a
 * plain setter and getter with no checks, so each value stays null, 0 or false until it is set.
 * RegisterRequestVO reads most of these getters in its constructor, so values must be set before
 * that object is created.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.vo;

import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardResult;

public class RegisterData {

    private String mEmail;
    private String mPassword;
    /**
     * When the request is built, any value other than UserType.INDIVIDUALS is sent as
     * LEGAL_ENTITY.
     */
    private int mUserType;
    /**
     * mCPF and mCNPJ are both copied into the request as they stand, and nothing here ties either
     * one to mUserType.
     */
    private String mCPF;
    private boolean mRegistrationEnabled;
    private String mCNPJ;
    /**
     * Stored as given; no date format is checked here.
     */
    private String mBirthDay;
    private String mUserName;
    /**
     * One string that RegisterRequestVO splits with ManagerFieldsUtil into the ddd, dddPhone,
     * cellphone and phone values.
     */
    private String mCellphone;
    private String mCompanyName;
    private String mAddress;
    /**
     * A detail that StringUtils.isEmpty reports as empty is sent as null in the request; the other
     * address fields are sent as stored.
     */
    private String mAddressDetail;
    private String mAddressNumber;
    private String mCity;
    private String mPostalCode;
    /**
     * Sent under the JSON key state.
     */
    private String mGovState;
    private String mDistrict;
    private String mSecurityPhrase;
    private String mBillIdentification;
    /**
     * An int, so it stays 0 until setBusinessCategory is called.
     */
    private int mBusinessCategory;
    /**
     * The getter and setter pass the array reference itself, so later changes to the caller's
     * array show here too.
     */
    private String[] mLinkedEmails;
    private boolean mOptIn;
    /**
     * Not copied into RegisterRequestVO.
     */
    private PSCardResult mPsCardResult;
    private String mDeviceModel;
    /**
     * mImei and mDeviceModel are copied into the request under the keys imei and deviceModel.
     */
    private String mImei;
    /**
     * mToken, mErrorMessage and mErrorCode are not read by RegisterRequestVO. They match the
     * string token, message and errorCode of the response objects.
     */
    private String mToken;
    private String mErrorMessage;
    private String mErrorCode;

    public String getEmail(){
        return mEmail;
    }

    public String getPassword(){
        return mPassword;
    }

    public void setEmail(String email){
        mEmail = email;
    }

    public void setPassword(String password){
        mPassword = password;
    }

    public int getUserType() {
        return mUserType;
    }

    public void setUserType(int userType) {
        mUserType = userType;
    }

    public void setCPF(String CPF) {
        mCPF = CPF;
    }

    public String getCPF() {
        return mCPF;
    }

    public String[] getLinkedEmails() {
        return mLinkedEmails;
    }

    public void setLinkedEmails(String[] linkedEmails) {
        mLinkedEmails = linkedEmails;
    }

    public void setRegistrationEnabled(boolean registrationEnabled) {
        mRegistrationEnabled = registrationEnabled;
    }

    public boolean isRegistrationEnabled() {
        return mRegistrationEnabled;
    }

    public String getCNPJ() {
        return mCNPJ;
    }

    public void setCNPJ(String CNPJ) {
        mCNPJ = CNPJ;
    }

    public void setBirthDay(String birthDay) {
        mBirthDay = birthDay;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setCellphone(String cellphone) {
        mCellphone = cellphone;
    }

    public void setCompanyName(String companyName) {
        mCompanyName = companyName;
    }

    public String getUserName(){ return mUserName; }

    public String getBirthDay()
    {
        return mBirthDay;
    }

    public String getCellphone(){
        return mCellphone;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public String getPostalCode(){ return mPostalCode; }

    public String getAddress(){
        return mAddress;
    }

    public String getAddressDetail(){
        return mAddressDetail;
    }

    public String getAddressNumber() {
        return mAddressNumber;
    }

    public String getCity() {
        return mCity;
    }

    public String getGovState() {
        return mGovState;
    }

    /**
     * The parameter shadows the field, so the this qualifier is required; without it the parameter
     * would be assigned to itself.
     */
    public void setPostalCode(String mPostalCode) {
        this.mPostalCode = mPostalCode;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setAddressNumber(String addressNumber) {
        mAddressNumber = addressNumber;
    }

    public void setAddressDetail(String addressDetail) {
        mAddressDetail = addressDetail;
    }

    public void setGovState(String govState) {
        mGovState = govState;
    }

    public void setSecurityPhrase(String securityPhrase) {
        mSecurityPhrase = securityPhrase;
    }

    public void setBusinessCategory(int businessCategory) {
        mBusinessCategory = businessCategory;
    }

    public void setBillIdentification(String billIdentification) {
        mBillIdentification = billIdentification;
    }

    public void setOptIn(boolean optIn) {
        mOptIn = optIn;
    }

    public String getSecurityPhrase() {
        return mSecurityPhrase;
    }

    public String getBillIdentification() {
        return mBillIdentification;
    }

    public int getBusinessCategory() {
        return mBusinessCategory;
    }

    /**
     * Read through get rather than an is-prefixed getter, unlike isRegistrationEnabled.
     */
    public boolean getOptIn() {
        return mOptIn;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public void setDistrict(String district) {
        mDistrict = district;
    }

    public PSCardResult getPsCardResult() {
        return mPsCardResult;
    }

    public void setPsCardResult(PSCardResult psCardsResult) {
        mPsCardResult = psCardsResult;
    }

    public String getImei() {
        return mImei;
    }

    public void setImei(String imei) {
        mImei = imei;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.mDeviceModel = deviceModel;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * As in setPostalCode, the parameter shadows the field, so this is needed for the assignment
     * to reach the field.
     */
    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.mErrorMessage = errorMessage;
    }

    public void setErrorCode(String errorCode) {
        this.mErrorCode = errorCode;
    }

}
