/*
 * Registration-type constants: ANY is the bitwise OR of BUYER and SELLER, 0x10 | 0x20 = 0x30, with
 * a source-only marker annotation.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.view.helper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RegisterType {

    public static final int BUYER = 0x10;
    public static final int SELLER = 0x20;
    public static final int ANY = BUYER | SELLER;

    @Retention(RetentionPolicy.SOURCE)
    public @interface RegisterTypeFlag {
    }
}
