package br.com.obnelia.pslibs.checkout_in_app.wallet.api;

import br.com.obnelia.pslibs.checkout_in_app.pscard.api.PSCardAPI;
import br.com.obnelia.pslibs.checkout_in_app.register.api.RegisterApi;
import br.com.obnelia.pslibs.checkout_in_app.transparent.api.API;
import br.com.obnelia.pslibs.checkout_in_app.wallet.PSCheckoutWallet;
import br.com.obnelia.pslibs.checkout_in_app.wallet.api.helper.Environment;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit (Gson, RxJava 1, callbacks on the main thread) for every web service of the library.
 * The wallet, card and register services follow the configured Environment; the transparent, DF
 * and DNA services use HOST. The system property spotparty.servidor, when set, replaces every
 * base URL.
 */
public class Configuration {

    static final String HOST = "https://api.pagseguro.obnelia.com.br";
    /** Register base URL set by SafePayRegister.enableTestServer. */
    public static String registerServer;
    /** Only used to decode error bodies, so it needs no environment. */
    public static Retrofit retrofit = build(HOST);

    static Retrofit build(String baseUrl) {
        return new Retrofit.Builder().baseUrl(System.getProperty("spotparty.servidor", baseUrl))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
    }

    public static <T> T getApi(Class<T> api) {
        Environment env = PSCheckoutWallet.getEnvironment();
        String url = api == RegisterApi.class ? (registerServer != null ? registerServer : env.getBaseURLRegister())
                : api == WalletApi.class || api == PSCardAPI.class ? env.getBaseURL() : HOST;
        return build(url).create(api);
    }

    public static API getApi() {
        return build(HOST).create(API.class);
    }

    public static API getApiDF() {
        return getApi();
    }
}
