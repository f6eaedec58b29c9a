package br.com.obnelia.pslibs.checkout_in_app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import br.com.obnelia.pslibs.checkout_in_app.transparent.PSCheckoutTransparent;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSBilletListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSDownloadBilletListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSInstallmentsListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSSearchAddressListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSBilletRequest;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSTransparentDefaultRequest;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.SellerVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.PSCheckoutWallet;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.MainCardCallback;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.PSCheckoutListener;
import br.com.obnelia.pslibs.checkout_in_app.wallet.util.PSCheckoutConfig;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PSCheckoutRequest;

/**
 * Main class for access checkout functions.
 */
public class PSCheckout {

  /**
   * Initialize the lib with your credentials and environment configuration
   *
   * @param activity Host activity
   * @param psCheckoutConfig Initialization payload
   */
  public static void init(final Activity activity, final PSCheckoutConfig psCheckoutConfig) {
    // The wallet is set up before the transparent side, and both read the same config. If the
    // transparent step throws, the wallet stays initialized.
    PSCheckout.initWallet(activity, psCheckoutConfig);
    PSCheckout.initTransparent(activity, psCheckoutConfig);
  }

  /**
   * Initialize the wallet lib with your credentials and environment configuration
   *
   * @param activity Host activity
   * @param psCheckoutConfig Initialization payload
   */
  public static void initWallet(final Activity activity, final PSCheckoutConfig psCheckoutConfig) {
    PSCheckoutWallet.init(activity, psCheckoutConfig);
  }

  /**
   * Starts wallet checkout payment.
   *
   * @param psCheckoutRequest Represents a checkout transaction.
   * @param psCheckoutWalletListener Callback for the checkout payment.
   */
  public static void payWallet(final PSCheckoutRequest psCheckoutRequest, final PSCheckoutListener psCheckoutWalletListener) {
    PSCheckoutWallet.pay(psCheckoutRequest, psCheckoutWalletListener);
  }

  /**
   * Shows list of saved cards for simplified payment
   */
  public static void showListCards() {
    PSCheckoutWallet.showListCards();
  }

  /**
   * Only the wallet handles activity results. The host must forward its own onActivityResult here
   * for the wallet flow to see them.
   */
  public static void onActivityResult(final Context context, int requestCode, int resultCode, Intent data) {
    PSCheckoutWallet.onActivityResult(context, requestCode, resultCode, data);
  }

  public static void clearMainCard(Context context) {
    PSCheckoutWallet.clearMainCard(context);
  }

  public static void getMainCard(MainCardCallback callback) {
    PSCheckoutWallet.getMainCard(callback);
  }

  /**
   * Only the wallet is consulted, and its boolean result is returned unchanged to the host.
   */
  public static boolean onBackPressed(AppCompatActivity activity) {
    return PSCheckoutWallet.onBackPressed(activity);
  }

  /**
   * This routes permission results to the wallet only. Transparent-flow results go through
   * onRequestPermissionsResultTransparent, so a host using both must call both.
   */
  public static void onRequestPermissionsResult(AppCompatActivity activity, int requestCode, String[] permissions, int[] grantResults) {
    PSCheckoutWallet.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
  }

  /**
   * Like onBackPressed, this only asks the wallet and returns its answer as is.
   */
  public static boolean onHomeButtonPressed(AppCompatActivity activity) {
    return PSCheckoutWallet.onHomeButtonPressed(activity);
  }

  public static boolean isLoggedUser() {
    return PSCheckoutWallet.isLoggedUser();
  }

  public static void onDestroy() {
    PSCheckoutWallet.onDestroy();
  }

  public static void logout(Activity activity) {
    PSCheckoutWallet.logout(activity);
  }

  public static void initTransparent(final Activity activity, final PSCheckoutConfig psCheckoutConfig) {
    // The transparent flow identifies the seller only by the email and token taken from the shared
    // config.
    SellerVO seller = new SellerVO(psCheckoutConfig.getSellerEmail(), psCheckoutConfig.getSellerToken());
    // The cast fails with ClassCastException unless the activity is an AppCompatActivity. Through
    // init, that happens after the wallet has already been initialized.
    PSCheckoutTransparent.init((AppCompatActivity) activity, seller);
  }

  /**
   * Starts transparent gateway checkout payment.
   *
   * @param psCheckoutRequest Represents a checkout transaction.
   * @param payCheckoutGatewayListener Callback for the checkout payment.
   * @param activity Host activity
   */
  public static void payTransparentGateway(final br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSCheckoutRequest psCheckoutRequest,
                                           final br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSCheckoutListener payCheckoutGatewayListener,
                                           final AppCompatActivity activity) {
    // The transparent request and listener types share simple names with the imported wallet
    // types, so they are fully qualified here.
    PSCheckoutTransparent.payGateway(psCheckoutRequest, payCheckoutGatewayListener, activity);
  }

  /**
   * Starts transparent checkout payment.
   *
   * @param psCheckoutRequest Represents a checkout transaction.
   * @param payCheckoutListener Callback for the checkout payment.
   * @param activity Host activity
   */
  public static void payTransparentDefault(final PSTransparentDefaultRequest psCheckoutRequest,
                                           final br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSCheckoutListener payCheckoutListener,
                                           final AppCompatActivity activity) {
    // onProcessing is raised on the caller's thread before the payment starts. A null listener
    // therefore throws before anything is sent.
    payCheckoutListener.onProcessing();
    PSCheckoutTransparent.payDefault(psCheckoutRequest, payCheckoutListener, activity);
  }

  /**
   * Get list of installments.
   *
   * @param creditCardBin Credit card BIN.
   * @param amount Cart amount.
   */
  public static void getInstallments(final String creditCardBin, final String amount, final PSInstallmentsListener psInstallmentsListener) {
    PSCheckoutTransparent.getInstallments(creditCardBin, amount, psInstallmentsListener);
  }

  /**
   * Search for informations about a postal code.
   *
   * @param postalCode Postal code to be searched.
   */
  public static void searchPostalCode(final String postalCode, final PSSearchAddressListener psSearchAddressListener) {
    PSCheckoutTransparent.searchPostalCode(postalCode, psSearchAddressListener);
  }

  /**
   * Generate a billet
   *
   * @param psBilletRequest Represents a billet transaction.
   * @param psBilletListener Callback for the billet generation.
   * @param activity Host activity
   */
  public static void generateBooklet(final PSBilletRequest psBilletRequest, final PSBilletListener psBilletListener, final AppCompatActivity activity) {
    PSCheckoutTransparent.generateBooklet(psBilletRequest, psBilletListener, activity);
  }

  /**
   * Download a generated billet
   *
   * @param billetUrl Billet link obtained when generating the booklet.
   * @param fileName Path, under external storage, of the file the billet is written to.
   * @param downloadBilletListener Callback for the download.
   */
  public static void downloadBillet(final String billetUrl, final String fileName, final PSDownloadBilletListener downloadBilletListener) {
    PSCheckoutTransparent.downloadBillet(billetUrl, fileName, downloadBilletListener);
  }

  /**
   * This is the transparent counterpart of onRequestPermissionsResult and only reaches
   * PSCheckoutTransparent.
   */
  public static void onRequestPermissionsResultTransparent(AppCompatActivity activity, int requestCode, String[] permissions, int[] grantResults) {
    PSCheckoutTransparent.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
  }
}
