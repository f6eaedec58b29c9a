/*
 * Routes the wallet screens (login, card list, payment) into one container view of a
 * FragmentActivity. Each entry point first asks checkLoginPerssimion whether the user is logged
 * in. If not, that check shows LoginFragment, the wanted screen is recorded in the static field
 * screen, and pay() also keeps its request in a static field. nextScreen() later reads that record
 * and either opens the card list or starts the payment through PaymentPresenter. themeFactory()
 * tints the status bar and action bar before login and the card list are shown.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.view.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.wallet.PSCheckoutWallet;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.PSCheckoutListener;
import br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl.PaymentPresenter;
import br.com.obnelia.pslibs.checkout_in_app.wallet.util.PagSegUtil;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments.ListCardsFragment;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments.LoginFragment;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PSCheckoutRequest;

public class ScreenManager {

    /**
     * Overwritten with a fresh instance by every getInstance call.
     */
    private static ScreenManager screenManager;
    /**
     * Screen to open after login. It is static so it outlives the instance that recorded it, since
     * getInstance builds a new one on each call. It is never cleared, so a later nextScreen()
     * opens the same screen again.
     */
    private static Screen screen;

    public enum Screen {
        LIST_CARDS,
        PAYMENT
    }

    private FragmentFlowManager flowManager;
    private Activity mActivity;
    private int mContainer;

    private static PSCheckoutRequest pagSeguroRequest;
    private PSCheckoutListener pSCheckoutListener;

    public ScreenManager(Activity activity, int container) {

        this.mActivity = activity;
        this.mContainer = container;

        // The cast requires the activity to be a FragmentActivity, otherwise a ClassCastException
        // is thrown here; the bundle passes the container id on.
        flowManager = new FragmentFlowManager(((FragmentActivity) activity).getSupportFragmentManager(), this.mContainer, buildBundle());

    }

    public static ScreenManager getInstance(Activity activity, int container) {
        screenManager = new ScreenManager(activity, container);
        return screenManager;
    }

    private Bundle buildBundle() {

        Bundle data = new Bundle();
        data.putInt("pagSeguroContainer", mContainer);
        return data;
    }

    public void login() {
        themeFactory();

        LoginFragment loginFragment = new LoginFragment();

        flowManager.replaceFragment(loginFragment, "LoginFragment");
    }

    /**
     * Starts the payment at once when logged in. Otherwise checkLoginPerssimion has already shown
     * the login screen, so only the request and the PAYMENT target are saved for nextScreen().
     */
    public void pay(PSCheckoutRequest pagSeguroRequest, PSCheckoutListener pSCheckoutListener) {
        if (checkLoginPerssimion()) {
            new PaymentPresenter(mActivity, mContainer).pay(pagSeguroRequest, PSCheckoutWallet.listener);
        } else {
            this.pagSeguroRequest = pagSeguroRequest;
            this.pSCheckoutListener = pSCheckoutListener;
            screen = Screen.PAYMENT;
        }
    }

    public void listCards() {
        themeFactory();

        if (checkLoginPerssimion()) {
            ListCardsFragment listCards = new ListCardsFragment();

            Bundle params = new Bundle();

            params.putBoolean("PAYMENT_FLOW", true);

            listCards.setArguments(params);

            new FragmentFlowManager(((FragmentActivity) mActivity).getSupportFragmentManager(), mContainer, buildBundle()).replaceFragment(listCards, "LoginFragment");
        } else {
            screen = Screen.LIST_CARDS;
        }
    }

    /**
     * Not a pure check: when PagSegUtil reports no login it also calls login(), which replaces the
     * container's content with LoginFragment before false is returned.
     */
    private boolean checkLoginPerssimion() {

        boolean ret;

        if (PagSegUtil.isLogged(mActivity)) {
            ret = true;
        } else {
            login();
            ret = false;
        }

        return ret;
    }

    public void nextScreen() {

        // With nothing recorded, the card list is the default target.
        screen = screen == null ? Screen.LIST_CARDS : screen;

        switch (screen) {

            case LIST_CARDS:
                listCards();
                break;

            case PAYMENT:
                // Uses the request that pay() stored; like screen, it is static.
                new PaymentPresenter(mActivity, mContainer).pay(pagSeguroRequest, PSCheckoutWallet.listener);
                break;
        }
    }

    public Context getContext() {
        return mActivity.getApplicationContext();
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void themeFactory(){
        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep their status
        // bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.ps_lib_color_primary_dark));
        }

        // An AppCompatActivity exposes its bar through getSupportActionBar; other activities use
        // the platform action bar, which exists from API 11 (Honeycomb).
        if(getActivity() instanceof AppCompatActivity){
           ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.ps_lib_color_primary)));
        }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.ps_lib_color_primary)));
        }
    }

    public void closeLib(){
        flowManager.closeAllFragments();
    }
}
