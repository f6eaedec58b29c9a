package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

/**
 * Outcome of a transparent payment. On success, code is the transaction code.
 */
public class PSCheckoutResponse {

    public enum Status { SUCCESS, FAIL }

    private Status status;
    private String code;
    private String message;

    public PSCheckoutResponse(Status status, String code, String message) {
        this.status = status;
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
