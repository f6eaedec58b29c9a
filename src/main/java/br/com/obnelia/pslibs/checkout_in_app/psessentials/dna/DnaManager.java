/*
 * Gets a device identifier from preferences when one is saved, or else by posting freshly
 * collected device data to the identifier service. The network call is asynchronous. On success
 * the response is saved through DnaStorage and passed to the listener. On any failure the listener
 * receives an error text instead.
 */
package br.com.obnelia.pslibs.checkout_in_app.psessentials.dna;

import br.com.obnelia.pslibs.checkout_in_app.wallet.api.Configuration;
import android.content.Context;
import android.support.annotation.Keep;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Keep
public class DnaManager
{
    /**
     * Returns the stored identifier at once when present. Otherwise it starts a request with an
     * empty library version, and its return value is that of requestNewIdentification, normally
     * null, while the real answer arrives through the listener.
     */
    public static DnaId askForIdentification(Context context, String publicApiToken, DnaListener dnaListener) throws IdentificationNotFoundException
    {
        DnaId dnaId = DnaStorage.get(context);

        if(dnaId != null)
        {
            return dnaId;
        }

        return requestNewIdentification(context, "", publicApiToken, dnaListener);
    }

    public static DnaId requestNewIdentification(Context context, String version, String publicApiToken, final DnaListener dnaListener)
    {
        final DnaServerRequest dnaServer = DnaRequester.createRequest(new DeviceAnalyzer(context));
        dnaServer.setVersionLib(version);

        // One-element arrays let the anonymous callback write results, because locals captured by
        // it must be effectively final.
        final DnaServerResponse[] responses = {null};
        final DnaId[] dnaId = {null};

        Configuration.getApi(API.class).createDeviceIdentifier(publicApiToken, dnaServer).enqueue(new Callback<DnaServerResponse>()
        {
            @Override
            public void onResponse(Call<DnaServerResponse> call, Response<DnaServerResponse> response)
            {
                // Non-2xx statuses and empty bodies both count as failures, reported as text such
                // as "HTTP 500 Internal Server Error". Nothing is stored in that case.
                if(!response.isSuccessful() || response.body() == null)
                {
                    dnaListener.onDnaFail("HTTP " + response.code() + " " + response.message());
                    return;
                }

                responses[0] = response.body();
                dnaId[0] = new DnaId(responses[0]);

                DnaStorage.set(dnaId[0], context);
                dnaListener.onDnaSuccess(dnaId[0]);
            }

            @Override
            public void onFailure(Call<DnaServerResponse> call, Throwable t)
            {
                dnaListener.onDnaFail(new Exception(t).getMessage());
            }
        });

        // enqueue returns before the callback runs, so this is usually still null; callers should
        // rely on the listener.
        return dnaId[0];
    }

    public static DnaServerRequest getDnaServerRequest(Context context)
    {
        return DnaRequester.createRequest(new DeviceAnalyzer(context));
    }

    public interface DnaListener
    {
        void onDnaSuccess(DnaId dnaId);
        void onDnaFail(String error);
    }
}
