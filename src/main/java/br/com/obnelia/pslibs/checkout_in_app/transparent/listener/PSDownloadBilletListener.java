/*
 * Download callbacks: the resulting File on success, or the Exception on failure.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.listener;

import java.io.File;

public interface PSDownloadBilletListener {
    void onSuccess(File file);
    void onFailure(Exception exception);
}
