/*
 * Receives checkout results as a PagSeguroResponse on success or failure, plus progress open and
 * close signals; every method is also given a Context.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.listener;

import android.content.Context;

import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PagSeguroResponse;

public interface PSCheckoutListener {
    void onSuccess(PagSeguroResponse pagSeguroResponse, Context context);
    void onFailure(PagSeguroResponse pagSeguroResponse, Context context);
    void onProgress(Context context);
    void onCloseProgress(Context context);
}
