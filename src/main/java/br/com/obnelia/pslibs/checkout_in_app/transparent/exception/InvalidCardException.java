/*
 * Unchecked exception type with no fields, message or declared constructors.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.exception;

public class InvalidCardException extends RuntimeException {
}
