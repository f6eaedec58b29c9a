package br.com.obnelia.pslibs.checkout_in_app.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import br.com.obnelia.pslibs.checkout_in_app.wallet.api.helper.Environment;
import br.com.obnelia.pslibs.checkout_in_app.wallet.bo.DataStorageApp;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.Callback;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.MainCardCallback;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.PSCheckoutListener;
import br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl.PermissionManager;
import br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl.SessionControl;
import br.com.obnelia.pslibs.checkout_in_app.wallet.service.WalletService;
import br.com.obnelia.pslibs.checkout_in_app.wallet.service.impl.WalletServiceImpl;
import br.com.obnelia.pslibs.checkout_in_app.wallet.util.PSCheckoutConfig;
import br.com.obnelia.pslibs.checkout_in_app.wallet.util.PagSegUtil;
import br.com.obnelia.pslibs.ui.utils.StringUtils;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments.BaseFragment;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.util.ScreenManager;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CardsOneClickResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CardsOneClickVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CreditCardVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PSCheckoutRequest;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PSWalletMainCardVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.SellerVO;

import java.util.List;

/**
 * <h1>PSCheckoutWallet</h1>
 * Classe que abstrai interação com lib PagSeguro Pagamentos externos via Wallet.<br><br>
 *
 * 1. Para iniciar a lib chame PSCheckoutWallet.init passando a instancia de Activity e uma Instancia de PSCheckoutConfig<br>
 * <pre>
 *  {@code
 *       PSCheckoutConfig.Builder builder = new PSCheckoutConfig.Builder("SELLEREMAIL","SELLERTOKEN", R.id.main_container, ENVIRONMENT);
 *       PSCheckoutConfig config = builder.build();
 *       PSCheckoutWallet.init(Activity activity, config());
 *  }
 * </pre><br>
 * 2. Chame o metodo PSCheckoutWallet.pay passando uma instancia de PSCheckoutRequest e PSCheckoutListener<br>
 * <pre>
 *  {@code
 *       PSCheckoutRequest request = new PSCheckoutRequest.Builder("ITEMNAME",1.0f ,55.00f).build();
 *
 *       PSCheckoutWallet.pay(request, new PSCheckoutListener() {
 *           public void onSuccess(String code) {
 *              Log.i("TESTE", "PSCheckout Sucesso "+code);
 *           }
 *
 *           @Override
 *           public void onFail(String message) {
 *             Log.e("TESTE", "PSCheckout Fail "+message);
 *           }
 *       });
 *  }
 * </pre><br>
 * Este metodo monta a tela de login caso usuario não possua logado, caso esteja logado monta a lista de cartões <br>
 * e caso usuário escolha um cartão e clique em pagar e a compra for concluida com sucesso voce recebe o onSuccess <br>
 * com o pre-aproval-code para consultas futuras <br><br>
 * 3. Chame o metodo PSCheckoutWallet.showListCards para montar a lista de cartões, este metodo <br>
 * já faz a verificação se usuario está logado olgin necessario monta tela de lista de cartões<br>
 * <pre>
 *  {@code
 *       PSCheckoutWallet.showListCards();
 *  }
 * </pre><br>
 * 4. onBackPressed da activity pai chame a lib passando AppCompatActivity para controle de interação da lib
 * <pre>
 *  {@code
 *       @Override
 *       public void onBackPressed() {
 *           if(PSCheckoutWallet.onBackPressed((AppCompatActivity)this)) {
 *              super.onBackPressed();
 *           }
 *       }
 *  }
 * </pre><br>
 *
 * */
public class PSCheckoutWallet {

    /**
     * Set only by init. checkInitLib logs a message and throws while it is still false.
     */
    public static boolean libStarted = false;
    private static ScreenManager screenManager;
    private static WalletService service;
    private static SellerVO sellerVO;
    private static PSCheckoutConfig mPsCheckoutConfig;
    /**
     * Holds the listener of the latest pay call; each call replaces the previous one.
     */
    public static PSCheckoutListener listener;

    /**
     * Init da lib sempre chame este metodo onCreate da sua activity
     *
     * @param activity  {@link Activity}
     * @param config    {@link PSCheckoutConfig}
     */
    public static void init(Activity activity, PSCheckoutConfig config) {
        // Kept so that getEnvironment can read it later and fill in a default environment.
        mPsCheckoutConfig = config;
        sellerVO = new SellerVO(config.getSellerEmail(), config.getSellerToken());
        libStarted = true;
        screenManager = ScreenManager.getInstance(activity, config.getContainer());
        service = new WalletServiceImpl();
        // The cast throws ClassCastException unless init receives an AppCompatActivity. pay and
        // showListCards cast the same way.
        PermissionManager.requestPermission((AppCompatActivity)activity);
    }

    public static void onDestroy () {

    }

    public static void onActivityResult(Context activity, int requestCode, int resultCode, Intent data) {

    }

    public static void onRequestPermissionsResult(AppCompatActivity activity, int requestCode,
                                                  String permissions[], int[] grantResults) {
        PermissionManager.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    private static void checkInitLib() {
        if(!libStarted) {
            Log.v("PSCheckoutWallet", "Por favor chame o metodo init() pa|ra inicialização da lib");
            throw new IllegalStateException("Por favor chame o metodo init() para inicialização da lib");
        }
    }

    /**
     * init must run first: before it, this call throws
     * IllegalStateException.
     */
    public static void pay(PSCheckoutRequest psCheckoutRequest, PSCheckoutListener psCheckoutListener) {
        checkInitLib();
        PermissionManager.requestPermission((AppCompatActivity)screenManager.getActivity());
        listener = psCheckoutListener;
        screenManager.pay(psCheckoutRequest, psCheckoutListener);
    }

    public static SellerVO getSeller() {
        return sellerVO;
    }

    public static boolean isLoggedUser() {
        return PagSegUtil.isLogged(screenManager.getContext());
    }

    public static void showListCards() {
        PermissionManager.requestPermission((AppCompatActivity)screenManager.getActivity());
        screenManager.listCards();
    }

    public static void clearMainCard(Context context) {
        DataStorageApp.clearMainCard(context);
    }

    public static void getMainCard(MainCardCallback callback) {
        mainCardVerified(callback, false);
    }

    /**
     * A logged-out user gets the login screen, and the callback is not called. With no stored main
     * card the callback gets onSuccess(null). Otherwise the stored card is checked against the
     * card list from the server.
     */
    public static void mainCardVerified(MainCardCallback callback, boolean verifyInList) {
        checkInitLib();
        if(PagSegUtil.isLogged(screenManager.getContext())) {
            CreditCardVO creditCardVO = DataStorageApp.getMainCard(screenManager.getContext());
            if(creditCardVO != null) {
                verifyMainCardInList(creditCardVO, callback, verifyInList);
            } else {
                callback.onSuccess(null);
            }
        } else {
            //abre tela de login
            screenManager.listCards();
        }
    }

    /**
     * Service errors and failures are both reported as onSuccess(null), the same result as having
     * no main card.
     */
    public static void verifyMainCardInList(CreditCardVO creditCardVO, MainCardCallback callback, boolean verifyInList) {
        service.getListCards(DataStorageApp.getToken(screenManager.getContext()), new CardsOneClickVO(getSeller()), new Callback<CardsOneClickResponseVO>() {
            @Override
            public void onSuccess(CardsOneClickResponseVO cardsOneClickResponseVO) {
                // If the operation result is null or not an error, the returned list is searched for
                // the stored card. On an error SessionControl.check decides whether the card list
                // is shown, and the callback is not called on that path.
                if(cardsOneClickResponseVO.getOperationResult() != null) {
                    if (cardsOneClickResponseVO.getOperationResult().isError()) {
                        if(!SessionControl.check(cardsOneClickResponseVO.getOperationResult().getErrorCode(), cardsOneClickResponseVO.getOperationResult().getMessage(), true)) {
                            screenManager.listCards();
                        }
                    } else {
                        verifyMainCard(cardsOneClickResponseVO.getListCreditCardVO(), creditCardVO, callback, verifyInList);
                    }
                } else {
                    verifyMainCard(cardsOneClickResponseVO.getListCreditCardVO(), creditCardVO, callback, verifyInList);
                }
            }

            @Override
            public void onError(Exception exception) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(Exception exception, String errorMessage) {
                callback.onSuccess(null);
            }
        });
    }

    /**
     * When the stored card is not in the list, verifyInList decides the outcome. If it is true,
     * the caller gets onFail and the card list opens; if false, the caller gets onSuccess(null).
     */
    private static void verifyMainCard(List<CreditCardVO> listCreditCardVO, CreditCardVO creditCardVO, MainCardCallback callback, boolean verifyInList) {
        if (verifyMainCardExistsList(listCreditCardVO, creditCardVO)) {
            callback.onSuccess(convertToMainCard(creditCardVO));
        } else {
            if(verifyInList) {
                callback.onFail();
                screenManager.listCards();
            } else {
                callback.onSuccess(null);
            }
        }
    }

    /**
     * Matches on pre-approval code only, so a stored card with an empty code never matches. An
     * empty list returns false; a null list makes the loop throw NullPointerException.
     */
    private static boolean verifyMainCardExistsList(List<CreditCardVO> listCreditCardVO, CreditCardVO creditCardVO) {
        for (CreditCardVO creditVO : listCreditCardVO) {
            if (StringUtils.isNotEmpty(creditCardVO.getPreApprovalCode())) {
                if (creditCardVO.getPreApprovalCode().equals(creditVO.getPreApprovalCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies only the operator, holder number and template code; the pre-approval code is not
     * carried over.
     */
    private static PSWalletMainCardVO convertToMainCard(CreditCardVO creditCardVO) {
        PSWalletMainCardVO psWalletMainCardVO = new PSWalletMainCardVO();
        psWalletMainCardVO.setCardBrand(creditCardVO.getOperator());
        psWalletMainCardVO.setFinalCard(creditCardVO.getHolderNumber());
        psWalletMainCardVO.setCodTemplate(creditCardVO.getCodTemplate());
        return psWalletMainCardVO;
    }

    /**
     * Every BaseFragment is asked. The result is the answer of the last one in the fragment list,
     * or true when there is none. The host calls super.onBackPressed only when this returns true.
     */
    public static boolean onBackPressed(AppCompatActivity activity) {
        boolean process = true;
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for(Fragment fragment : fragments) {
            if(fragment instanceof BaseFragment) {
                process = ((BaseFragment)fragment).onBackPressed();
            }
        }
        return process;
    }

    /**
     * Home is forwarded to every BaseFragment. If none is found, the back stack of the activity
     * held by ScreenManager is popped. Always returns true.
     */
    public static boolean onHomeButtonPressed(AppCompatActivity activity) {
        boolean isFind = false;
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for(Fragment fragment : fragments) {
            if(fragment instanceof BaseFragment) {
                ((BaseFragment)fragment).onHomeButtonPressed();
                isFind = true;
            }
        }

        if(!isFind) {
            if(screenManager != null) {
                ((AppCompatActivity)screenManager.getActivity()).getSupportFragmentManager().popBackStack();
            }
        }
        return true;
    }

    /**
     * A missing environment defaults to PRODUCTION and is written back into the config. Before
     * init (the transparent side alone) it is PRODUCTION.
     */
    public static Environment getEnvironment() {
        if (mPsCheckoutConfig == null) return Environment.PRODUCTION;
        if (mPsCheckoutConfig.getEnvironment() == null) {
            mPsCheckoutConfig.setEnvironment(Environment.PRODUCTION);
        }
        return mPsCheckoutConfig.getEnvironment();
    }

    /**
     * Clears session data, including the token and main card, but keeps the email. Permanent
     * preferences are not touched.
     */
    public static void logout(Activity activity) {
        DataStorageApp.cleanAllData(activity);
    }

    public static ScreenManager getScreenManager() {
        return screenManager;
    }
}
