package br.com.obnelia.pslibs.checkout_in_app.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.register.listener.StateListener;
import br.com.obnelia.pslibs.checkout_in_app.register.presenter.impl.FlowStatePresenter;
import br.com.obnelia.pslibs.checkout_in_app.register.util.FlowStep;
import br.com.obnelia.pslibs.checkout_in_app.register.view.DialogHostClosedObserver;
import br.com.obnelia.pslibs.checkout_in_app.register.view.screen.PhoneScreenManager;
import br.com.obnelia.pslibs.checkout_in_app.register.view.screen.RegisterScreen;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterConfig;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterData;
import br.com.obnelia.pslibs.checkout_in_app.wallet.api.Configuration;
import br.com.obnelia.pslibs.checkout_in_app.wallet.util.PSWalletLog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

/**
 * Drives the registration wizard inside a host view. The flow state is kept here until reset, so
 * it outlives the host across a configuration change; save and restore carry it across a new
 * process.
 */
public class SafePayRegister {

    public static final ViewGroup.LayoutParams FILL_CONTAINER = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private static final String STEP = "SFP_STEP";
    private static final String DATA = "SFP_DATA";
    private static final String CONFIG = "SFP_CONFIG";

    private static FlowStatePresenter state;
    private static PhoneScreenManager screens;
    private static ViewGroup host;
    private static DialogHostClosedObserver dialogObserver;

    /** Puts the wizard chrome in host and shows the current step (the first one for a new or ended flow). */
    public static void start(ViewGroup host, RegisterConfig config, StateListener listener) {
        if (state == null || state.getStep() > FlowStep.FINAL_DATA) {
            state = new FlowStatePresenter(config, listener);
            host.removeAllViews();
        } else {
            state.attachListener(listener);
        }
        SafePayRegister.host = host;
        screens = new PhoneScreenManager(state.getRegisterConfig());
        if (host.findViewById(R.id.screen_container) == null) {
            LayoutInflater.from(host.getContext()).inflate(R.layout.register_flow, host);
        }
        if (container().getChildCount() == 0) {
            screens.show(container());
        }
    }

    /** Removes the wizard from host and forgets the flow. */
    public static void reset(ViewGroup host) {
        host.removeAllViews();
        SafePayRegister.host = null;
        state = null;
        screens = null;
    }

    public static boolean back(ViewGroup host) {
        return screens != null && screens.back(host);
    }

    public static void save(Bundle bundle) {
        if (state != null) {
            bundle.putInt(STEP, state.getStep());
            bundle.putString(DATA, new Gson().toJson(state.getData()));
            bundle.putParcelable(CONFIG, state.getRegisterConfig());
        }
    }

    /** After a new process the flow is rebuilt from the bundle and its step shown again. */
    public static void restore(Bundle bundle) {
        if (!bundle.containsKey(STEP)) {
            return;
        }
        if (state == null) {
            state = new FlowStatePresenter((RegisterConfig) bundle.getParcelable(CONFIG), null);
        }
        final RegisterData data = state.getData();
        new GsonBuilder().registerTypeAdapter(RegisterData.class, new InstanceCreator<RegisterData>() {
            @Override
            public RegisterData createInstance(Type type) {
                return data;
            }
        }).create().fromJson(bundle.getString(DATA), RegisterData.class);
        if (state.getStep() != bundle.getInt(STEP)) {
            state.setStep(bundle.getInt(STEP));
            if (host != null) {
                container().removeAllViews();
                screens.show(container());
            }
        }
    }

    /** Test and development servers: the register calls go to baseUrl. */
    public static void enableTestServer(String baseUrl) {
        Configuration.registerServer = baseUrl;
    }

    /** Completes a registration that exists on the platform only: data fills the screens. */
    public static void completeRegister(RegisterData data) {
        state.setCompleteRegisterOn(data);
    }

    public static void attachDialogHostObserver(DialogHostClosedObserver observer) {
        dialogObserver = observer;
    }

    /** Tells the screen waiting on the host's login dialog how it closed (DialogHostClosedObserver codes). */
    public static void closeDialogListen(int action) {
        if (dialogObserver != null) {
            dialogObserver.onDialogClose(action);
        }
    }

    public static void changeScreen(ViewGroup container, RegisterScreen screen) {
        screens.changeScreen(container, screen);
    }

    public static FlowStatePresenter getState() {
        return state;
    }

    public static void log(String message) {
        PSWalletLog.v("SafePayRegister", message);
    }

    private static ViewGroup container() {
        return (ViewGroup) host.findViewById(R.id.screen_container);
    }
}
