/*
 * Defines the register flow steps as int constants from 256 to 270, one for each screen or outcome
 * of the flow. It also defines the FlowStepFlag annotation, which uses IntDef to limit annotated
 * ints to this set. Because of source retention, the annotation serves only lint checks and is not
 * kept in class files.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.util;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Flag to control Register Flow.
 * Used to controll which layer will be showed in the same dialog.
 * Works as an enumerator.
 */

public class FlowStep {

    public final static int REGISTER_TYPE = 256;
    public final static int ACCOUNT_DATA = 257;
    public final static int USER_TYPE_DATA = 258;
    public final static int ADDRESS_DATA = 259;
    public final static int USER_INFO_DATA = 260;
    public final static int CARD_REGISTER_DATA = 261;
    public final static int FINAL_DATA = 262;
    public final static int EMAIL_ALREADY_REGISTERED = 263;
    public final static int EMAIL_ALREADY_REGISTERED_PLATFORM = 264;
    public final static int CPF_WITH_ONE_ACCOUNT = 265;
    public final static int CPF_WITH_FIVE_ACCOUNTS = 266;
    public final static int CNPJ_WITH_AT_LEAST_ONE_ACCOUNT = 267;
    public final static int CNPJ_WITH_FIVE_ACCOUNTS = 268;
    public final static int SUCCESS = 269;
    public final static int FAILED = 270;

    /**
     * A new step constant must also be listed here. Otherwise lint flags it wherever a
     * FlowStepFlag value is expected.
     */
    @IntDef({
            REGISTER_TYPE,
            ACCOUNT_DATA,
            USER_TYPE_DATA,
            ADDRESS_DATA,
            USER_INFO_DATA,
            CARD_REGISTER_DATA,
            FINAL_DATA,
            EMAIL_ALREADY_REGISTERED,
            EMAIL_ALREADY_REGISTERED_PLATFORM,
            CPF_WITH_ONE_ACCOUNT,
            CPF_WITH_FIVE_ACCOUNTS,
            CNPJ_WITH_AT_LEAST_ONE_ACCOUNT,
            CNPJ_WITH_FIVE_ACCOUNTS,
            SUCCESS,
            FAILED
    })

    @Retention(RetentionPolicy.SOURCE)
    public @interface FlowStepFlag {

    }
}
