/*
 * Drives step-by-step navigation of the registration flow on phones. selectScreen builds the
 * screen for the current flow step, back first rewinds that step, and changeScreen swaps the
 * screen into a container. On Honeycomb and later, a swap into a non-empty container goes through
 * mAnimationQueue: canChange enqueues the request, doChangeScreen animates the head of the queue,
 * and the listener from getListener removes the outgoing view and starts the next queued swap.
 * BetterAnimationSet joins the incoming and outgoing animations so that listener runs once per
 * swap. Older platforms replace the view without animation.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.view.screen;

import android.content.Context;
import android.os.Build;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.register.SafePayRegister;
import br.com.obnelia.pslibs.checkout_in_app.register.presenter.impl.FlowStatePresenter;
import br.com.obnelia.pslibs.checkout_in_app.register.util.FlowStep;
import br.com.obnelia.pslibs.checkout_in_app.register.view.ScreenManager;
import br.com.obnelia.pslibs.checkout_in_app.register.view.helper.RegisterType;
import br.com.obnelia.pslibs.checkout_in_app.register.view.helper.ScreenTransition;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterConfig;

import java.util.ArrayList;
import java.util.List;

public class PhoneScreenManager implements ScreenManager {

    private final RegisterConfig mRegisterConfig;

    /**
     * Pending swaps, each a container paired with its incoming screen; the head is the swap being
     * animated, and while the queue is non-empty new requests wait their turn.
     */
    private final List<Pair<ViewGroup, RegisterScreen>> mAnimationQueue = new ArrayList<Pair<ViewGroup, RegisterScreen>>();

    /**
     * Constructor
     *
     * @param registerConfig
     */
    public PhoneScreenManager(final RegisterConfig registerConfig) {
        mRegisterConfig = registerConfig;
        SafePayRegister.getState();
    }

    /*
     * @see br.com.obnelia.pslibs.checkout_in_app.register.view.ScreenManager#show(android.view.ViewGroup)
     */
    @Override
    public void show(final ViewGroup container) {
        final Context context = container.getContext();
        // Forward display: the screen is built for whatever step the shared state holds now.
        changeScreen(container, selectScreen(context, false));
    }

    /*
     * @see br.com.obnelia.pslibs.checkout_in_app.register.view.ScreenManager#back(android.view.ViewGroup)
     */
    @Override
    public boolean back(final ViewGroup container) {
        // Moves the shared step to the previous one, or returns false when there is nothing to go
        // back to so the caller handles the back press. E.g. at ADDRESS_DATA a buyer with card
        // registration on goes to CARD_REGISTER_DATA, and anyone else goes to USER_INFO_DATA.
        final FlowStatePresenter state = SafePayRegister.getState();
        switch (state.getStep()) {
            case FlowStep.REGISTER_TYPE: {
                return false;
            }
            case FlowStep.ACCOUNT_DATA: {
                // Account data is the first step unless the register type was left open at the
                // start, in which case the type choice comes before it.
                if (mRegisterConfig.getInitialRegisterType() == RegisterType.ANY) {
                    state.setStep(FlowStep.REGISTER_TYPE);
                    break;
                }
                return false;
            }
            case FlowStep.USER_TYPE_DATA: {
                state.setStep(FlowStep.ACCOUNT_DATA);
                break;
            }
            case FlowStep.ADDRESS_DATA: {
                if ((mRegisterConfig.getRegisterType() == RegisterType.BUYER) && mRegisterConfig.isCardRegisterOn()) {
                    state.setStep(FlowStep.CARD_REGISTER_DATA);
                    break;
                }

                state.setStep(FlowStep.USER_INFO_DATA);
                break;
            }
            case FlowStep.USER_INFO_DATA: {
                // Sellers passed through the user type step, while buyers came straight from
                // account data.
                state.setStep(state.getRegisterConfig().getRegisterType() == RegisterType.SELLER ? FlowStep.USER_TYPE_DATA : FlowStep.ACCOUNT_DATA);
                break;
            }
            case FlowStep.CARD_REGISTER_DATA: {
                state.setStep(FlowStep.USER_INFO_DATA);
                break;
            }
            case FlowStep.FINAL_DATA: {
                state.setStep(FlowStep.ADDRESS_DATA);
                break;
            }
            default:
                // Any step not listed above has no back target here.
                return false;
        }
        final Context context = container.getContext();
        // Unlike show, back swaps inside the screen_container child of the given view.
        final ViewGroup content = (ViewGroup) container.findViewById(R.id.screen_container);
        // back=true makes the new screen fill its fields from the saved data and play the backward
        // animation.
        changeScreen(content, selectScreen(context, true));
        return true;
    }

    /*
     * @see br.com.obnelia.pslibs.checkout_in_app.register.view.ScreenManager#changeScreen(android.view.ViewGroup, br.com.obnelia.pslibs.checkout_in_app.register.view.screen.RegisterScreen)
     */
    @Override
    public synchronized void changeScreen(final ViewGroup container, final RegisterScreen register) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Returns false when a swap is already queued; the request then waits in the queue and
            // runs when the current animation ends.
            if (!canChange(container, register)) {
                return;
            }

            // The first screen goes in without animation; a replacement was enqueued by canChange
            // and is animated.
            if (container.getChildCount() > 0) {
                doChangeScreen();
            } else {
                container.addView(register, SafePayRegister.FILL_CONTAINER);
            }
        } else {
            // Below Honeycomb the old screen is removed at once and the new one added.
            if (container.getChildCount() >= 1) {
                container.removeViewAt(0);
            }
            container.addView(register, SafePayRegister.FILL_CONTAINER);
        }
    }

    private Animation.AnimationListener getListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {}
            @Override
            public void onAnimationRepeat(final Animation animation) {}

            @Override
            public void onAnimationEnd(final Animation animation) {
                synchronized (mAnimationQueue) {
                    final Pair<ViewGroup, RegisterScreen> data = mAnimationQueue.remove(0);
                    data.first.getChildAt(0).setEnabled(false);
                    data.first.removeViewAt(0);
                    if (!mAnimationQueue.isEmpty()) {
                        doChangeScreen();
                    }
                }
            }
        };
    }

    private void doChangeScreen() {
        synchronized (mAnimationQueue) {
            // Always works on the queue head, which canChange placed there.
            final ViewGroup container = mAnimationQueue.get(0).first;
            final RegisterScreen register = mAnimationQueue.get(0).second;

            final boolean back = register.isBack();
            final View top = container.getChildAt(0);
            // The new screen is added after the current one, at index 1, so both are on screen
            // while animating.
            container.addView(register, SafePayRegister.FILL_CONTAINER);

            // The incoming view gets the NEW placement and the outgoing view the OLD placement,
            // both in the direction given by the screen's back flag.
            final Animation animation1 = ScreenTransition.buildAnimator(back ? ScreenTransition.AnimationType.BACK : ScreenTransition.AnimationType.FORWARD, ScreenTransition.ScreenPlacement.NEW, container.getContext());
            register.setAnimation(animation1);

            final Animation animation2 = ScreenTransition.buildAnimator(back ? ScreenTransition.AnimationType.BACK : ScreenTransition.AnimationType.FORWARD, ScreenTransition.ScreenPlacement.OLD, container.getContext());
            top.setAnimation(animation2);

            // setAnimationListener is called after both animations are added, because
            // BetterAnimationSet attaches its counting listener only to the animations present at
            // that moment.
            final BetterAnimationSet animationset = new BetterAnimationSet(true);
            animationset.setFillAfter(true);
            animationset.addAnimation(animation2);
            animationset.addAnimation(animation1);
            animationset.setAnimationListener(getListener());
            animationset.start();
        }
    }

    /**
     * Returns false only when a swap is already in progress, after queueing this one. Otherwise it
     * returns true, queueing the request only when the container already holds a screen, since
     * only then is an animation needed.
     */
    private boolean canChange(final ViewGroup container, final RegisterScreen register) {
        synchronized (mAnimationQueue) {
            if (!mAnimationQueue.isEmpty()) {
                mAnimationQueue.add(new Pair<ViewGroup, RegisterScreen>(container, register));
                return false;
            } else if (container.getChildCount() > 0) {
                mAnimationQueue.add(new Pair<ViewGroup, RegisterScreen>(container, register));
            }

            return true;
        }
    }

    private RegisterScreen selectScreen(final Context context, final boolean back) {
        // Stays null for any step without a case here.
        RegisterScreen screen = null;
        final FlowStatePresenter state = SafePayRegister.getState();
        switch (state.getStep()) {
            case FlowStep.REGISTER_TYPE: {
                // Each screen's constructor also writes its own step back into the shared state.
                screen = new RegisterTypeScreen(context, state, back);
                break;
            } case FlowStep.ACCOUNT_DATA: {
                screen = new AccountScreen(context, state, back);
                break;
            } case FlowStep.USER_TYPE_DATA: {
                screen = new UserTypeScreen(context, state, back);
                break;
            }
            case FlowStep.ADDRESS_DATA: {
                screen = new AddressScreen(context, state, back);
                break;
            }
            case FlowStep.USER_INFO_DATA: {
                screen = new UserInfoScreen(context, state, back);
                break;
            }
            case FlowStep.CARD_REGISTER_DATA: {
                screen = new CardRegisterScreen(context, state, back);
                break;
            }
            case FlowStep.FINAL_DATA: {
                screen = new FinalScreen(context, state, back);
                break;
            }
        }
        return screen;
    }

    /**
     * {@link BetterAnimationSet}
     */
    private class BetterAnimationSet extends AnimationSet {

        /**
         * Counts how many child animations have started and ended since start. The real listener
         * is called when a count reaches the number of children; e.g. with two children,
         * onAnimationEnd is forwarded once, on the second end.
         */
        private Integer mStartCounter = 0;

        private Integer mEndCounter = 0;

        private AnimationListener mRealListener;

        private AnimationListener mListener = new AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                synchronized (mStartCounter) {
                    mStartCounter++;
                    if (mStartCounter == getAnimations().size() && mRealListener != null) {
                        mRealListener.onAnimationStart(animation);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                synchronized (mEndCounter) {
                    mEndCounter++;
                    if (mEndCounter == getAnimations().size() && mRealListener != null) {
                        mRealListener.onAnimationEnd(animation);
                    }
                }
            }
        };

        /**
         * @param shareInterpolator
         */
        public BetterAnimationSet(final boolean shareInterpolator) {
            super(shareInterpolator);
        }

        /*
         * @see android.view.animation.AnimationSet#setAnimationListener(android.view.animation.Animation.AnimationListener)
         */
        @Override
        public void setAnimationListener(final AnimationListener listener) {
            // Each child animation reports to the counting listener instead of the set itself, so
            // only animations already added are covered.
            for (final Animation anim : this.getAnimations()) {
                anim.setAnimationListener(mListener);
            }
            mRealListener = listener;
        }

        /*
         * @see android.view.animation.AnimationSet#start()
         */
        @Override
        public void start() {
            // The counters are reset so the set can be started again.
            mStartCounter = 0;
            mEndCounter = 0;
            super.start();
        }
    }
}
