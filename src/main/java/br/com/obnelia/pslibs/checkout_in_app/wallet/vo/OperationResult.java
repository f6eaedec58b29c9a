package br.com.obnelia.pslibs.checkout_in_app.wallet.vo;

import java.io.Serializable;

/**
 * Outcome block of a web service answer: {status, errorCode, message}. Status "OK" is success;
 * any other status is an error.
 */
public class OperationResult implements Serializable {

    public enum OperationResultStatus { OK, ERROR }

    public static final OperationResult SUCCESS = new OperationResult(OperationResultStatus.OK);
    public static final OperationResult ERROR = new OperationResult(OperationResultStatus.ERROR);

    private String status;
    private String errorCode;
    private String message;

    public OperationResult(OperationResultStatus status) {
        this.status = status.toString();
    }

    public String getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return OperationResultStatus.OK.toString().equals(status);
    }

    public boolean isError() {
        return !isSuccess();
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
