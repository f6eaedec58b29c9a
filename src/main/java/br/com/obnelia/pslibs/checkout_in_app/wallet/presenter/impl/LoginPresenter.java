/*
 * Logs the wallet user in, fetches platform data for registration, and requests password recovery,
 * reporting results through LoginListener. Login first checks the phone-state permission and then
 * requests a device identification from DnaManager. Only on that success does it send the
 * credentials with IMEI, device model and the identification id. A successful login stores the
 * token, name and email in DataStorageApp. Login and platformData failures coded INVALID_LOGIN go
 * to onLoginFail, while other failures and network errors go to onLoginError.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.psessentials.dna.DnaId;
import br.com.obnelia.pslibs.checkout_in_app.psessentials.dna.DnaManager;
import br.com.obnelia.pslibs.checkout_in_app.transparent.util.ErrorCode;
import br.com.obnelia.pslibs.checkout_in_app.wallet.PSCheckoutWallet;
import br.com.obnelia.pslibs.checkout_in_app.wallet.bo.DataStorageApp;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.Callback;
import br.com.obnelia.pslibs.checkout_in_app.wallet.service.impl.WalletServiceImpl;
import br.com.obnelia.pslibs.checkout_in_app.wallet.util.PagSegUtil;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.Credentials;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PlatformDataResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.RestResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.SetupVO;

/**
 * Login presenter
 */

public class LoginPresenter {

    /**
     * Callbacks for the host screen; the forgot-password pair is used only by forgotPassword, and
     * onCompleteRegister only by platformData.
     */
    public interface LoginListener {
        void onLoginSuccess(Credentials credentials);

        void onLoginFail(String message);

        void onLoginError(String message);

        void onLoginFogotPasswordSuccess();

        void onLoginFogotPasswordError(String message);

        void onCompleteRegister(PlatformDataResponseVO platformDataResponseVO);
    }

    private LoginListener loginListener;
    private Context mContext;
    private WalletServiceImpl service;

    //DnaListener param
    private boolean dnaFail;
    /**
     * Service failure code for rejected credentials; login and platformData route it to
     * onLoginFail instead of onLoginError.
     */
    private static final String INVALID_LOGIN = "1007";
    /**
     * Set from the DnaManager return value and again in onDnaSuccess; doLogin reads its id, and
     * doLogin's onError treats null as no identification obtained.
     */
    private DnaId mDnaId;

    public LoginPresenter(Context context, LoginListener loginListener) {
        mContext = context;
        this.loginListener = loginListener;
        service = new WalletServiceImpl();
    }

    public void login(String email, String password) {
        // Without the phone-state permission, login requests it and reports an error, so the user
        // can try again once it is granted. mContext must be an AppCompatActivity for this cast.
        if (!DataStorageApp.isPermissionPhoneState(mContext)) {
            PermissionManager.requestPermission((AppCompatActivity) mContext);
            loginListener.onLoginError(ErrorCode.INSUFFICIENT_PERMISSION.getMessage());
        } else {
            getDnaId(email, password);
        }
    }

    /**
     * Sends the seller, authorization and password with empty IMEI and model strings and no DNA
     * id; the password is copied onto the response so onCompleteRegister receives it.
     */
    public void platformData(String authorization, final String password) {

        SetupVO setupVO = new SetupVO(PSCheckoutWallet.getSeller(), authorization, password, "", "", null);
        service.platformData(setupVO, new Callback<PlatformDataResponseVO>() {
            @Override
            public void onSuccess(PlatformDataResponseVO responseVO) {
                responseVO.setPassword(password);
                loginListener.onCompleteRegister(responseVO);
            }

            @Override
            public void onError(Exception ex) {
                loginListener.onLoginError(mContext.getResources().getString(R.string.error_network));
            }

            @Override
            public void onFailed(Exception ex, String code) {
                if (code.equals(INVALID_LOGIN)) {
                    loginListener.onLoginFail(ex.getMessage());
                } else {
                    loginListener.onLoginError(ex.getMessage());
                }
            }
        });
    }

    /**
     * Coded failures are not split by INVALID_LOGIN here; both error paths use
     * onLoginFogotPasswordError.
     */
    public void forgotPassword(String authorization) {
        service.forgotLogin(authorization, new Callback<RestResponseVO>() {
            @Override
            public void onSuccess(RestResponseVO restResponseVO) {
                loginListener.onLoginFogotPasswordSuccess();
            }

            @Override
            public void onError(Exception ex) {
                loginListener.onLoginFogotPasswordError(mContext.getResources().getString(R.string.error_network));
            }

            @Override
            public void onFailed(Exception ex, String code) {
                loginListener.onLoginFogotPasswordError(ex.getMessage());
            }
        });

    }

    private void getDnaId(final String authorization, final String password) {
        // dnaFail is set to true only in doLogin's onError; once it is set, this method makes no
        // request and calls no listener.
        if (!dnaFail) {
            dnaFail = false;
            if (!dnaFail) {
                dnaFail = false;
                mDnaId = DnaManager.requestNewIdentification(mContext, "checkout-in-app:0.0.5", null, new DnaManager.DnaListener() {
                    @Override
                    public void onDnaSuccess(DnaId dnaId) {
                        mDnaId = dnaId;
                        doLogin(authorization, password);
                    }

                    @Override
                    public void onDnaFail(String s) {
                        // A DNA failure is reported as a network error, and no login request is
                        // sent.
                        loginListener.onLoginError(mContext.getResources().getString(R.string.error_network));
                    }
                });
            }
        }
    }

    private void doLogin(final String authorization, final String password) {
        // Runs only from onDnaSuccess, after mDnaId has been assigned the returned identification.
        SetupVO setupVO = new SetupVO(PSCheckoutWallet.getSeller(), authorization, password, PagSegUtil.getIMEI(mContext), PagSegUtil.getDeviceModel(mContext), mDnaId.getId());
        service.login(setupVO, new Callback<Credentials>() {

            @Override
            public void onSuccess(Credentials credentials) {
                DataStorageApp.setToken(mContext, credentials.getToken());
                DataStorageApp.setDisplayNameTitle(mContext, credentials.getName());
                // The name from the credentials fills the display-name title, user-name title and
                // user name alike.
                DataStorageApp.setUserNameTitle(mContext, credentials.getName());
                DataStorageApp.setUserName(mContext, credentials.getName());
                DataStorageApp.setEmail(mContext, credentials.getEmail());
                loginListener.onLoginSuccess(credentials);
            }

            @Override
            public void onError(Exception ex) {
                // With no DNA id and dnaFail still false, this sets dnaFail and calls login again;
                // otherwise it reports a network error.
                if (mDnaId == null && !dnaFail) {
                    dnaFail = true;
                    login(authorization, password);
                } else {
                    loginListener.onLoginError(mContext.getResources().getString(R.string.error_network));
                }
            }

            @Override
            public void onFailed(Exception ex, String code) {
                if (code.equals(INVALID_LOGIN)) {
                    loginListener.onLoginFail(ex.getMessage());
                } else {
                    loginListener.onLoginError(ex.getMessage());
                }
            }
        });
    }

}
