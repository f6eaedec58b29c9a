/*
 * Integer user-type codes, INDIVIDUALS = 1 and LEGAL_ENTITY = 2, plus a source-only marker
 * annotation.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.view.helper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UserType {

    public static final int INDIVIDUALS = 1;
    public static final int LEGAL_ENTITY = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface UserTypeFlag {
    }
}
