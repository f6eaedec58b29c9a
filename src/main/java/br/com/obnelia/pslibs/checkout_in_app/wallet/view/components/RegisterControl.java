/*
 * A vertical container that hosts the SafePayRegister buyer-registration flow, set up with the app
 * name, card registration and the wallet's seller credentials. The library always gets the same
 * forwarding listener, so callers can set, replace or clear the real one through setListener at
 * any time, and detaching clears it. Each attach resets and restarts the flow unless saved state
 * has been restored. The saved state wraps the base view state together with the library's data
 * and a keep flag.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.view.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.register.SafePayRegister;
import br.com.obnelia.pslibs.checkout_in_app.register.listener.StateListener;
import br.com.obnelia.pslibs.checkout_in_app.register.view.helper.RegisterType;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterConfig;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterData;
import br.com.obnelia.pslibs.checkout_in_app.wallet.PSCheckoutWallet;
import br.com.obnelia.pslibs.checkout_in_app.wallet.api.helper.Environment;

public class RegisterControl extends LinearLayout
{

    /**
     * Becomes true only when onRestoreInstanceState reads a bundle written by onSaveInstanceState,
     * which always stores KEEP as true.
     */
    private boolean mKeepState = false;

    private StateListener mRealListener;
    /**
     * Runs after the super constructor and before init, so getResources works here.
     * PSCheckoutWallet.getSeller() must be non-null when the view is built, because getEmail and
     * getToken are called on it directly.
     */
    private RegisterConfig config = new RegisterConfig.Builder().setAppName(getResources().getString(R.string.ps_lib_app_name)).setCardRegisterOn().setSeller(PSCheckoutWallet.getSeller().getEmail(), PSCheckoutWallet.getSeller().getToken()).setRegisterType(RegisterType.BUYER).create();
    // Forwards to whatever listener is currently set, so it can be set or cleared after start
    private StateListener mFakeListener = new StateListener()
    {
        @Override
        public void onFinish(RegisterData data, int status)
        {
            // With no listener set, the result is dropped.
            if (mRealListener != null) mRealListener.onFinish(data, status);
        }
    };

    public RegisterControl(Context context)
    {
        super(context);
        init();
    }

    public RegisterControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RegisterControl(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RegisterControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init()
    {
        setOrientation(VERTICAL);
        // Outside PRODUCTION the register library is pointed at the environment's register base
        // URL. This has to happen before start.
        if (PSCheckoutWallet.getEnvironment() != Environment.PRODUCTION) SafePayRegister.enableTestServer(PSCheckoutWallet.getEnvironment().getBaseURLRegister());
        SafePayRegister.start(this, config, mFakeListener);
    }

    @Override
    protected void onAttachedToWindow()
    {
        // Without restored state, every attach throws away the running flow and starts a fresh
        // one. With restored state, the flow that was restored is kept.
        if (!mKeepState)
        {
            SafePayRegister.reset(this);
            SafePayRegister.start(this, config, mFakeListener);
        }
        super.onAttachedToWindow();
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Parcelable base = super.onSaveInstanceState();
        Bundle extras = new Bundle();

        // The keys "BASE" and "KEEP" must match the ones read in onRestoreInstanceState.
        extras.putParcelable("BASE", base);
        extras.putBoolean("KEEP", true);

        // The library writes its own state into the same bundle that gets returned.
        SafePayRegister.save(extras);

        return extras;
    }

    public void setListener(StateListener realListener)
    {
        this.mRealListener = realListener;
    }

    public boolean back()
    {
        return SafePayRegister.back(this);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // State that is not a Bundle goes to super unchanged, and mKeepState stays false.
        if (state instanceof Bundle)
        {
            Bundle extras = (Bundle) state;

            // The library's data is restored from the bundle before the base state is pulled out
            // of it for super.
            SafePayRegister.restore(extras);

            state = extras.getParcelable("BASE");
            mKeepState = extras.getBoolean("KEEP");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // After detach, results reaching the forwarding listener are dropped until setListener is
        // called again.
        mRealListener = null;
    }
}
