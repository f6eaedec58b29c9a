package br.com.obnelia.pslibs.checkout_in_app.register.util;

/**
 * Used by {@link Criteria} to check data.
 */

public interface Evaluator<T> {

    /**
     * Returns true when data meets the criterion.
     */
    boolean eval(T data);

}
