/*
 * Serves as the base view for every registration step. Construction records the subclass step in
 * the shared flow state and inflates the subclass layout into this view. Attaching to a window
 * looks up the shared page indicator, continue button, footer, contract and legal views, then
 * calls the subclass setup and, when coming back or when the register is complete, fill. The class
 * also owns the progress indicator and any dialog it shows, dismissing both on detach, and saves a
 * created flag across state restoration. changeScreen disables this screen before handing the next
 * one to SafePayRegister, which stops allowProceed from touching the button afterwards.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.view.screen;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.register.SafePayRegister;
import br.com.obnelia.pslibs.checkout_in_app.register.presenter.impl.FlowStatePresenter;
import br.com.obnelia.pslibs.ui.FancyEditField;
import br.com.obnelia.pslibs.ui.PSLoadingUI;
import br.com.obnelia.pslibs.ui.PageIndicator;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base
 */
public abstract class RegisterScreen extends LinearLayout {

    private static final String PARCELABLE = "PARCELABLE";

    private View mLegalView;

    private View mContractView;

    /**
     * Shared button from the hosting layout, looked up again on each attach; subclasses may
     * replace it in setup.
     */
    protected Button mContinueButton;

    protected final FlowStatePresenter mState;

    private Runnable mCurrentTask;

    private final String TAG = getClass().getSimpleName();

    protected boolean mIsCreated;

    private final boolean mBack;

    private PageIndicator mPageIndicator;

    /**
     * Fields checked in insertion order by adjustFocus.
     */
    private List<FancyEditField> validatorFocusFancyComponents = new ArrayList<>();

    private Dialog mDialog;

    private PSLoadingUI loadingUI;

    private View containerFooterBaseRegister;

    /**
     * True when the screen was built by back navigation; it selects fill and the backward
     * animation.
     */
    boolean isBack() {
        return mBack;
    }

    public void resume() {

    }

    /**
     * If exists field be empty, request Focus. Otherwise focus will be blocked
     */
    protected void adjustFocus() {

        // Walks the fields in the order they were added. Filled fields are made unfocusable and,
        // on Honeycomb and later, half transparent; the first empty field takes focus and ends the
        // walk. E.g. with A filled, B empty and C filled, A is locked, B is focused and C is left
        // as it is.
        for (FancyEditField fancyEditField : validatorFocusFancyComponents) {
            if (fancyEditField.isEmpty()) {
                fancyEditField.requestFocus();
                break;
            } else {
                fancyEditField.getEditTextReference().setFocusable(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    fancyEditField.getEditTextReference().setAlpha(0.5f);
                }
            }
        }
    }

    /**
     * Add field to inspection focus
     *
     * @param fancyEditField
     */
    protected void addFancyInspectionFocus(FancyEditField fancyEditField) {
        validatorFocusFancyComponents.add(fancyEditField);
    }

    /**
     * Constructor
     *
     * @param context       {@link Context}
     * @param state         {@link FlowStatePresenter}
     * @param fromBackScreen
     */
    public RegisterScreen(final Context context, final FlowStatePresenter state, final boolean fromBackScreen) {
        super(context);
        mState = state;
        mBack = fromBackScreen;
        // Runs inside the base constructor, so subclass getStep and getLayout run before subclass
        // fields are initialized and may only rely on mState, which is set just above.
        this.initialize();
        // Every screen gets the same id, which the saved-state key in onSave also uses.
        this.setId(R.id.register_screen_id);
    }

    private void initialize() {
        SafePayRegister.log(this.TAG + ": initialize ");
        this.setOrientation(VERTICAL);
        mState.setStep(getStep());
        inflate(this.getContext(), getLayout(), this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SafePayRegister.log(this.TAG + ": onAttachedToWindow ");
        // These views live outside this screen in the hosting layout, so they are found through
        // the root view and only after attaching.
        mPageIndicator = (PageIndicator) this.getRootView().findViewById(R.id.page_indicator);
        mPageIndicator.setIndicator(getProgress());
        mContinueButton = (Button) this.getRootView().findViewById(R.id.continue_button);

        containerFooterBaseRegister = this.getRootView().findViewById(R.id.base_register_footer_container);
        // Made visible on every attach; a subclass setup can hide it again because setup runs
        // afterwards.
        containerFooterBaseRegister.setVisibility(VISIBLE);

        mContractView = getRootView().findViewById(R.id.contract);
        mLegalView = getRootView().findViewById(R.id.login_legal_box);

        // setup runs first so the fields exist before fill writes data into them.
        this.setup();
        if (mBack) {
            this.fill();
        }
        if (mState.isCompleteRegister()) {
            this.fill();
            // A complete register refills the fields and then locks those already filled.
            adjustFocus();
        }
        mIsCreated = true;
    }

    /**
     * Get a string resource
     *
     * @param resId
     * @return
     */
    protected String getString(final int resId) {
        return getResources().getString(resId);
    }

    /**
     * Show progress
     */
    protected void showProgress() {
        loadingUI = new PSLoadingUI(getContext());
        loadingUI.show();
    }

    /**
     * Close progress
     */
    protected void closeProgress() {
        if (loadingUI != null) {
            loadingUI.dismiss();
            loadingUI = null;
        }
    }

    /**
     * Show dialog
     *
     * @param resId
     */
    protected void showOnDialog(final int resId) {
        showOnDialog(getString(resId));
    }

    /**
     * Show dialog
     *
     * @param text
     */
    protected void showOnDialog(final String text) {
        showDialog(new MaterialDialog.Builder(getContext())
                .content(text)
                .positiveText("OK")
                .positiveColorRes(R.color.button_type_a_bg_enabled)
                .build());
    }

    /**
     * Show dialog
     *
     * @param dialog
     */
    protected void showDialog(Dialog dialog) {
        this.mDialog = dialog;
        this.mDialog.show();
    }

    protected void setVisibilityLegalText(boolean visible) {
        if (mLegalView != null) {
            if (visible) {
                mLegalView.setVisibility(VISIBLE);
            } else {
                mLegalView.setVisibility(GONE);
            }

        }
    }

    protected void setVisibilityContract(boolean visible) {
        if (mContractView != null) {
            if (visible) {
                mContractView.setVisibility(VISIBLE);
            } else {
                mContractView.setVisibility(GONE);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        // The superclass state is nested under a key, so onRestoreInstanceState can unpack it
        // after the subclass reads its own values.
        bundle.putParcelable(PARCELABLE, super.onSaveInstanceState());
        this.onSave(bundle);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable parcelable) {
        if (parcelable instanceof Bundle) {
            final Bundle bundle = (Bundle) parcelable;
            onRestore(bundle);
            super.onRestoreInstanceState(bundle.getParcelable(PARCELABLE));
        } else {
            super.onRestoreInstanceState(parcelable);
        }
    }

    /**
     * Save state data
     *
     * @param bundle
     */
    protected void onSave(final Bundle bundle) {
        SafePayRegister.log(this.TAG + ": onSave");
        bundle.putBoolean("IS_CREATED" + getId(), mIsCreated);
    }

    /**
     * Restore state data
     *
     * @param bundle
     */
    protected void onRestore(final Bundle bundle) {
        SafePayRegister.log(this.TAG + ": onRestore");
        mIsCreated = bundle.getBoolean("IS_CREATED" + getId());
    }

    /*
     * @see android.view.ViewGroup#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        SafePayRegister.log(this.TAG + ": onDetachedFromWindow");
        super.onDetachedFromWindow();

        // The dialog and progress indicator belong to this screen's lifetime and are closed when
        // it leaves the window, e.g. when it is replaced.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        if (loadingUI != null) {
            loadingUI.dismiss();
            loadingUI = null;
        }

        if (mCurrentTask != null) {
            mCurrentTask = null;
        }
    }

    /**
     * Allow to proceed
     *
     * @param allow
     */
    protected void allowProceed(final boolean allow) {
        // Ignored once the screen is disabled, which changeScreen does when leaving, so a late
        // validation cannot re-enable the button.
        if (this.isEnabled()) {
            mContinueButton.setEnabled(allow);
        }
    }

    /**
     * Change screen
     *
     * @param register {@link RegisterScreen}
     */
    protected void changeScreen(final RegisterScreen register) {
        // The button is disabled and the scroll view returned to the top before the swap; the
        // parent passed on is the container this screen sits in.
        mContinueButton.setEnabled(false);
        ((ScrollView) getRootView().findViewById(R.id.sfp_scroll_container)).fullScroll(ScrollView.FOCUS_UP);
        setEnabled(false);
        SafePayRegister.changeScreen((ViewGroup) getParent(), register);
    }

    /**
     * Step
     *
     * @return int
     */
    protected abstract int getStep();

    /**
     * Progress
     *
     * @return int
     */
    protected abstract int getProgress();

    /**
     * Layout
     *
     * @return int
     */
    protected abstract int getLayout();

    /**
     * Setup
     */
    protected abstract void setup();

    /**
     * Fill layout with data
     */
    protected void fill() {
    }

}
