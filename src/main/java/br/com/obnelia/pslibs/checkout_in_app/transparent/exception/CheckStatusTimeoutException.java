/*
 * Unchecked exception type that declares no fields, message or constructors.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.exception;

public class CheckStatusTimeoutException extends RuntimeException {
}
