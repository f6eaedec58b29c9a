/*
 * Callback that receives a dna value; both checkout services store it, then proceed.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.listener;

public interface NotifyProcess {

    void notifyProcess(String dna);
}
