/*
 * Callback that splits identifier retrieval outcomes into success, server error, client error and
 * authorization failure.
 */
package br.com.obnelia.pslibs.checkout_in_app.psessentials.dna;

public interface OnRetrieveDnaIdentification
{
    void onSuccess(DnaId dnaId);

    void onServerError();

    void onClientError();

    void onAuthFail();

}
