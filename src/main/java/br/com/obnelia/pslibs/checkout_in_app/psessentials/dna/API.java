/*
 * Retrofit interface that posts the collected device data as the body, with the token as a query
 * parameter, and gets back an identifier.
 */
package br.com.obnelia.pslibs.checkout_in_app.psessentials.dna;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * DNA service webservice interface.
 */
public interface API {

    @POST("/createIdentifier")
    Call<DnaServerResponse> createDeviceIdentifier(@Query("token") String token, @Body DnaServerRequest data);
}
