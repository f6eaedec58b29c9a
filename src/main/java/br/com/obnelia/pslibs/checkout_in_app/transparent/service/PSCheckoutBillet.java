/*
 * Drives billet generation. init stores the seller, request, listener and context, and
 * generateBooklet asks the RestClient for a dna, using the id from DataStorageApp and passing
 * itself as the NotifyProcess callback. notifyProcess then stores the dna and sends the billet
 * request with the stored listener. init must run before generateBooklet or a permission result,
 * because both read the stored fields. Postal code search and billet download are plain
 * pass-throughs that need no init.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.service;

import android.content.Context;

import br.com.obnelia.pslibs.checkout_in_app.transparent.api.RestClient;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.NotifyProcess;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSBilletListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSDownloadBilletListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSSearchAddressListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.util.DataStorageApp;
import br.com.obnelia.pslibs.checkout_in_app.transparent.util.ErrorCode;
import br.com.obnelia.pslibs.checkout_in_app.transparent.util.PermissionManager;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSBilletRequest;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.SellerVO;

public class PSCheckoutBillet implements NotifyProcess {

    private RestClient restClient;
    private PSBilletListener psBookletListener;
    private PSBilletRequest psBilletRequest;
    private SellerVO sellerVO;
    private Context context;

    /**
     * initApi runs once here, so every call on this object shares one configured client.
     */
    public PSCheckoutBillet() {
        restClient = new RestClient();
        restClient.initApi();
    }

    public void searchPostalCode(String postalCode, PSSearchAddressListener psSearchAddressListener) {
        restClient.searchPostalCode(postalCode, psSearchAddressListener);
    }


    public void init(SellerVO sellerVO, PSBilletRequest psBookletRequest, PSBilletListener psSBookletListener, Context context) {
        this.psBookletListener = psSBookletListener;
        this.psBilletRequest = psBookletRequest;
        this.sellerVO = sellerVO;
        this.context = context;
    }

    public void generateBooklet() {
        restClient.getDNA(this.context, DataStorageApp.getDnaId(context), this);
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // Without a prior init there is no request to send, so a permission result is ignored
        // instead of retrying.
        if (psBilletRequest == null) return;
        boolean permissionGrant = PermissionManager.onRequestPermissionsResult(requestCode, grantResults);
        if (permissionGrant) {
           generateBooklet();
        } else {
            psBookletListener.onFailure(new Exception(ErrorCode.INSUFFICIENT_PERMISSION.getMessage()));
        }
    }

    private void generate(String dnaId) {
        restClient.generateBooklet(dnaId, sellerVO, psBilletRequest, this.psBookletListener);
    }


    @Override
    public void notifyProcess(String dna) {
        // The dna goes to DataStorageApp.setDnaId before the billet request, and its getDnaId
        // counterpart supplies the id on the next generateBooklet.
        DataStorageApp.setDnaId(this.context,dna);
        generate(dna);
    }

    public void downloadBillet(String billetUrl,String fileName,PSDownloadBilletListener psDownloadBilletListener) {
        restClient.downloadBillet(billetUrl, fileName, psDownloadBilletListener);
    }


}
