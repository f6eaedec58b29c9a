/*
 * Declares an empty class with no fields or methods.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.util;

public class GzipGsonConverter {
}
