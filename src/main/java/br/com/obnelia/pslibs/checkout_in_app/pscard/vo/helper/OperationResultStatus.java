/*
 * Three outcome values an operation result can report: success, generic error, or rejected
 * authorization.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.vo.helper;

public enum  OperationResultStatus {
    OK,
    ERROR,
    UNAUTHORIZED
}
