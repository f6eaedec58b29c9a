/*
 * Runs a card payment in one of two modes. payGateway or payDefault store the seller, request,
 * listener and context, and may start a getDNA call with this object as the NotifyProcess
 * callback. notifyProcess stores the dna and calls pay, which sends the gateway request only after
 * local card checks pass; the default request is sent without those checks. Each setup call
 * overwrites the shared fields, so the mode set last decides what a later dna or permission result
 * sends. Installment lookup does not touch that stored state.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.service;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import br.com.obnelia.pslibs.checkout_in_app.transparent.api.RestClient;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.NotifyProcess;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSCheckoutListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSInstallmentsListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.util.DataStorageApp;
import br.com.obnelia.pslibs.checkout_in_app.transparent.util.ErrorCode;
import br.com.obnelia.pslibs.checkout_in_app.transparent.util.PermissionManager;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSCheckoutRequest;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSCheckoutResponse;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSInstallmentRequest;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSTransparentDefaultRequest;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.SellerVO;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PSCheckoutCreditCard implements NotifyProcess {


    private RestClient restClient;
    private PSTransparentDefaultRequest psTransparentDefaultRequest;
    private PSCheckoutRequest psCheckoutRequest;
    private SellerVO sellerVO;
    private PSCheckoutListener psCheckoutListener;
    /**
     * Set by whichever of payGateway or payDefault ran last; pay reads it to choose both the
     * request object and the RestClient call.
     */
    private boolean isGateway;
    private Context context;


    /**
     * The client is created and initialised once per instance and reused for dna, installment and
     * payment calls.
     */
    public PSCheckoutCreditCard() {
        restClient = new RestClient();
        restClient.initApi();
    }

    /**
     * With start false the state is only stored, and getDNA is left to a later permission grant in
     * onRequestPermissionsResult or to a direct pay call with a known dna id.
     */
    public void payGateway(SellerVO sellerVO, PSCheckoutRequest psCheckoutRequest, PSCheckoutListener psSCheckoutListener, Context context, boolean start) {
        this.psCheckoutListener = psSCheckoutListener;
        this.psCheckoutRequest = psCheckoutRequest;
        this.sellerVO = sellerVO;
        this.context = context;
        this.isGateway = true;
        if (start) restClient.getDNA(this.context, DataStorageApp.getDnaId(context), this);
    }

    /**
     * Same as payGateway but for a PSTransparentDefaultRequest, which pay sends without the local
     * card checks.
     */
    public void payDefault(SellerVO sellerVO, PSTransparentDefaultRequest psTransparentDefaultRequest, PSCheckoutListener psSCheckoutListener, Context context, boolean start) {
        this.psCheckoutListener = psSCheckoutListener;
        this.psTransparentDefaultRequest = psTransparentDefaultRequest;
        this.sellerVO = sellerVO;
        this.context = context;
        this.isGateway = false;
        if (start) restClient.getDNA(this.context, DataStorageApp.getDnaId(context), this);
    }

    /**
     * Needs no prior pay setup: seller and amount go into a fresh request, the card number is
     * passed separately, and the result reaches only the given listener.
     */
    public void getInstallments(SellerVO sellerVO, String cardNumber, String amountPayment, final PSInstallmentsListener psInstallmentsListener) {
        PSInstallmentRequest psInstallmentRequest = new PSInstallmentRequest();
        psInstallmentRequest.setSeller(sellerVO);
        psInstallmentRequest.setAmount(amountPayment);
        restClient.getInstallments(cardNumber, psInstallmentRequest, psInstallmentsListener);
    }

    /**
     * When validation fails, validate has already sent onFailure to the listener, so no payment
     * request is sent.
     */
    public void pay(String dnaId) {
        if (isGateway) {
            if (validate())
                restClient.payGateway(dnaId, sellerVO, psCheckoutRequest, this.psCheckoutListener);
        } else {
            restClient.payDefault(dnaId, sellerVO, psTransparentDefaultRequest, this.psCheckoutListener);
        }
    }


    private boolean validate() {

        // Checks stop at the first failure, so only one error is reported. Card number is 13 to 16
        // digits. Month is exactly two digits from 01 to 12: "07" passes, "7", "00" and "13" fail.
        // Year is two digits, amount is above zero, and CVV is 3 or 4 digits. Integer.valueOf runs
        // only after the month pattern matched, so it never sees non-digit text.
        if (!validatePattern("^[0-9]{13,16}$", psCheckoutRequest.getCreditCard()))
            psCheckoutListener.onFailure(new PSCheckoutResponse(PSCheckoutResponse.Status.FAIL, ErrorCode.INVALID_CARD_NUMBER.getCode(), ErrorCode.INVALID_CARD_NUMBER.getMessage()));
        else if (!validatePattern("^[0-9]{2}$", psCheckoutRequest.getExpMonth()) || (Integer.valueOf(psCheckoutRequest.getExpMonth()) > 12) || (Integer.valueOf(psCheckoutRequest.getExpMonth()) < 1))
            psCheckoutListener.onFailure(new PSCheckoutResponse(PSCheckoutResponse.Status.FAIL, ErrorCode.INVALID_CARD_MONTH.getCode(), ErrorCode.INVALID_CARD_MONTH.getMessage()));
        else if (!validatePattern("^[0-9]{2}$", psCheckoutRequest.getExpYear()))
            psCheckoutListener.onFailure(new PSCheckoutResponse(PSCheckoutResponse.Status.FAIL, ErrorCode.INVALID_CARD_YEAR.getCode(), ErrorCode.INVALID_CARD_YEAR.getMessage()));

        else if (psCheckoutRequest.getAmountPayment() <= 0)
            psCheckoutListener.onFailure(new PSCheckoutResponse(PSCheckoutResponse.Status.FAIL, ErrorCode.INVALID_AMOUNT.getCode(), ErrorCode.INVALID_AMOUNT.getMessage()));

        else if (!validatePattern("^[0-9]{3,4}$", psCheckoutRequest.getCvv()))
            psCheckoutListener.onFailure(new PSCheckoutResponse(PSCheckoutResponse.Status.FAIL, ErrorCode.INVALID_CVV.getCode(), ErrorCode.INVALID_CVV.getMessage()));
        else
            return true;
        // Reached only after one of the failure branches above has already notified the listener.
        return false;
    }

    /**
     * matches() must cover the whole content, so "4111 1111 1111 1111" fails the card rule because
     * of its spaces. The pattern is compiled on every call, and null content makes the matcher
     * throw NullPointerException.
     */
    private boolean validatePattern(String pattern, String content) {

        Pattern patternCompile = Pattern.compile(pattern);
        Matcher matcher = patternCompile.matcher(content);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Reads the context and listener stored by payGateway or payDefault, so one of them must have
     * run first. A grant restarts getDNA, which leads on to pay in the last chosen mode; a refusal
     * reports INSUFFICIENT_PERMISSION as a FAIL response.
     */
    public void onRequestPermissionsResult(AppCompatActivity activity, int requestCode, String permissions[], int[] grantResults) {
        boolean permissionGrant = PermissionManager.onRequestPermissionsResult(requestCode, grantResults);
        if (permissionGrant) {
            restClient.getDNA(this.context, DataStorageApp.getDnaId(context), this);
        } else {
            psCheckoutListener.onFailure(new PSCheckoutResponse(PSCheckoutResponse.Status.FAIL, ErrorCode.INSUFFICIENT_PERMISSION.getCode(), ErrorCode.INSUFFICIENT_PERMISSION.getMessage()));
        }
    }

    @Override
    public void notifyProcess(String dnaId) {
        // The dna is stored before paying, so the next getDNA call gets it back from
        // DataStorageApp as the saved id.
        DataStorageApp.setDnaId(this.context, dnaId);
        pay(dnaId);
    }

}
