/*
 * Holds the registration flow state: the current step, the RegisterData gathered so far, the
 * RegisterConfig and a complete-register flag. Screens advance the step through setStep, and a
 * finishing step hands the data and an outcome code to the StateListener. attachListener can swap
 * that listener, and dispose drops it.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.presenter.impl;

import br.com.obnelia.pslibs.checkout_in_app.register.listener.StateListener;
import br.com.obnelia.pslibs.checkout_in_app.register.util.FlowStep;
import br.com.obnelia.pslibs.checkout_in_app.register.view.helper.RegisterType;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterConfig;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterData;

public class FlowStatePresenter {

    private StateListener mStateListener;
    private int mStep = FlowStep.REGISTER_TYPE;
    private RegisterData mData = new RegisterData();
    private boolean completeRegister = false;
    private RegisterConfig mRegisterConfig;

    /**
     * registerConfig must be non-null, since its register type is read immediately.
     */
    public FlowStatePresenter(RegisterConfig registerConfig,StateListener listener){
        attachListener(listener);
        mRegisterConfig = registerConfig;
        // Any register type other than 48 starts one step later
        if (mRegisterConfig.getRegisterType() != RegisterType.ANY){
            // The starting step is chosen only here, so a later setRegisterType does not move
            // mStep.
            mStep = FlowStep.ACCOUNT_DATA;
        }
    }

    public int getStep() {
        return mStep;
    }

    // Steps 263..270 end the current screen and report a result code to the listener
    public void setStep(int step) {
        mStep = step;
        // Outcome codes are 1 and 2 for the two email cases, 3 to 6 for the CPF and CNPJ cases, 0
        // for SUCCESS and -1 for FAILED. Any other step only updates mStep. The listener is called
        // with no null check, so one must be attached.
        if (mStep == FlowStep.EMAIL_ALREADY_REGISTERED) {
            mStateListener.onFinish(mData,1);
        } else if (mStep == FlowStep.EMAIL_ALREADY_REGISTERED_PLATFORM) {
            mStateListener.onFinish(mData,2);
        } else if (mStep == FlowStep.CPF_WITH_ONE_ACCOUNT) {
            mStateListener.onFinish(mData,3);
        } else if (mStep == FlowStep.CPF_WITH_FIVE_ACCOUNTS) {
            mStateListener.onFinish(mData,4);
        } else if (mStep == FlowStep.CNPJ_WITH_AT_LEAST_ONE_ACCOUNT) {
            mStateListener.onFinish(mData,5);
        } else if (mStep == FlowStep.CNPJ_WITH_FIVE_ACCOUNTS) {
            mStateListener.onFinish(mData,6);
        } else if (mStep == FlowStep.SUCCESS) {
            mStateListener.onFinish(mData,0);
        } else if (mStep == FlowStep.FAILED) {
            mStateListener.onFinish(mData,-1);
        }
    }

    public RegisterData getData() {
        return mData;
    }

    public void clearData(){
        // Only the data is replaced; completeRegister keeps its value.
        mData = new RegisterData();
    }

    public RegisterConfig getRegisterConfig() {
        return mRegisterConfig;
    }

    public void setRegisterConfig(RegisterConfig registerConfig) {
        mRegisterConfig = registerConfig;
    }

    public void setRegisterType(int registerType){
        // Writes into the same RegisterConfig object the presenter was given, so the caller's
        // config changes too.
        mRegisterConfig.setRegisterType(registerType);
    }

    public void dispose() {
        mStateListener = null;
    }

    public void attachListener(StateListener listener) {
        mStateListener = listener;
    }


    public void setCompleteRegisterOn(RegisterData data) {
        mData = data;
        completeRegister = true;
    }

    public boolean isCompleteRegister() {
        return completeRegister;
    }
}
