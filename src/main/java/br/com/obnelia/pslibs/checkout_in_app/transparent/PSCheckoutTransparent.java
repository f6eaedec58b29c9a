package br.com.obnelia.pslibs.checkout_in_app.transparent;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSBilletListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSCheckoutListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSDownloadBilletListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSInstallmentsListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSSearchAddressListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.service.PSCheckoutBillet;
import br.com.obnelia.pslibs.checkout_in_app.transparent.service.PSCheckoutCreditCard;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSBilletRequest;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSCheckoutRequest;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSTransparentDefaultRequest;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.SellerVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl.PermissionManager;

/**
 * A static facade. init must run first, because the pay, installment, billet and permission
 * methods use the services and context it sets.
 */
public class PSCheckoutTransparent {

    private static PSCheckoutCreditCard psCheckoutCreditCard;
    private static PSCheckoutBillet psCheckoutBillet;
    /**
     * Records which flow started last, so onRequestPermissionsResult knows where to route the
     * result.
     */
    private static boolean isCreditCard;
    private static SellerVO sellerVO;
    private static Context context;

    /**
     * Startup method
     * @param acivity
     * @param sellerVO
     */
    public static void init(AppCompatActivity acivity, SellerVO sellerVO) {

        PSCheckoutTransparent.sellerVO = sellerVO;
        // The activity is kept here and used only to read app_name for the permission prompts.
        PSCheckoutTransparent.context = acivity;

        psCheckoutCreditCard = new PSCheckoutCreditCard();
        psCheckoutBillet = new PSCheckoutBillet();

        PermissionManager.requestPermission(acivity);
    }

    /**
     * Flow for the merchant's transaction sending session
     * Used only with gateway credit card
     * @param builder
     * @param listener
     * @param activity
     */
    public static void payGateway(PSCheckoutRequest builder, PSCheckoutListener listener,
                                  AppCompatActivity activity) {

        isCreditCard = true;

        // The payment starts only if the permission is granted. Otherwise the card service keeps
        // the request and waits on the permission result, which is routed by isCreditCard.
        psCheckoutCreditCard.payGateway(sellerVO, builder, listener, activity, br.com.obnelia.pslibs.checkout_in_app.transparent.util
                .PermissionManager.requestPermission(activity, context.getResources().getString(R.string.app_name)));
    }

    /**
     * Flow for the merchant transaction flow
     * @param defaultBuilder
     * @param listener
     * @param activity
     */
	public static void payDefault(PSTransparentDefaultRequest defaultBuilder, PSCheckoutListener listener,
								  AppCompatActivity activity) {

        isCreditCard = true;

        psCheckoutCreditCard.payDefault(sellerVO, defaultBuilder, listener, activity, br.com.obnelia.pslibs.checkout_in_app.transparent.util
                .PermissionManager.requestPermission(activity, context.getResources().getString(R.string.app_name)));
    }

    /**
     * List credit card installments.
     *
     * @param cardNumber
     * @param amount
     * @param listener
     */
    public static void getInstallments(String cardNumber, String amount,
									   PSInstallmentsListener listener) {

        // This does not change isCreditCard, so it does not affect where permission results go.
        psCheckoutCreditCard.getInstallments(sellerVO, cardNumber, amount, listener);
        
    }

    /**
     * Search user postal code
     *
     * @param addrPostalCode
     * @param listener
     */
    public static void searchPostalCode (String addrPostalCode, PSSearchAddressListener listener) {

        // Uses a new instance rather than the static services, so this works even without init.
        new PSCheckoutBillet().searchPostalCode (addrPostalCode, listener);

    }

    /**
     * Procedure for the generation of slip at bank slip. At completion
     * Payment response will be returned.
     *
     * @param psBilletVO
     * @param listener
     * @param activity
     */
    public static void generateBooklet(PSBilletRequest psBilletVO,
									   PSBilletListener listener, AppCompatActivity activity) {

        isCreditCard = false;

        // Runs before the permission check, so the request is handed to the billet service even
        // when permission is still pending.
        psCheckoutBillet.init(sellerVO, psBilletVO, listener, activity);

        if(br.com.obnelia.pslibs.checkout_in_app.transparent.util.PermissionManager.requestPermission(activity,
                context.getResources().getString(R.string.app_name))) {

            psCheckoutBillet.generateBooklet();
        }
    }

    /**
     * Permission manager
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static void onRequestPermissionsResult(AppCompatActivity activity, int requestCode, String[] permissions, int[] grantResults) {

        if(isCreditCard) {

            psCheckoutCreditCard.onRequestPermissionsResult(activity,requestCode, permissions, grantResults);
        }else {

            // Only the request code and grant results are passed to the billet flow.
            psCheckoutBillet.onRequestPermissionsResult(requestCode, grantResults);
        }
    }

    /**
     * Procedure for downloading the request of the bank slip in PDF format.
     *
     * @param billetUrl
     * @param fileName
     * @param listener
     */
    public static void downloadBillet(String billetUrl, String fileName, PSDownloadBilletListener listener){

        psCheckoutBillet.downloadBillet(billetUrl, fileName, listener);

    }
}
