/*
 * Holds the inner body of a response: five text fields plus a nested result that carries tokens.
 * BaseDFResponseVO reads code and status here to decide success, and reads tokens from the nested
 * result only after that check passes.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.vo;

public class BaseDFResponseInnerVO {

    private String status;
    private String code;
    private String message;
    private String reasonMessage;
    private String statusMessage;

    /**
     * BaseDFResponseVO reads tokens from this object only when isSuccess is true, so a successful
     * response is expected to carry it.
     */
    private BaseDFResultVO result;

    public String getStatus () {

        return status;
    }

    public void setStatus (String status) {

        this.status = status;
    }

    public String getCode () {

        return code;
    }

    public void setCode (String code) {

        this.code = code;
    }

    public String getMessage () {

        return message;
    }

    public void setMessage (String message) {

        this.message = message;
    }

    public String getReasonMessage () {

        return reasonMessage;
    }

    public void setReasonMessage (String reasonMessage) {

        this.reasonMessage = reasonMessage;
    }

    public String getStatusMessage () {

        return statusMessage;
    }

    public void setStatusMessage (String statusMessage) {

        this.statusMessage = statusMessage;
    }

    public BaseDFResultVO getResult () {

        return result;
    }

    public void setResult (BaseDFResultVO result) {

        this.result = result;
    }

    @Override
    public String toString () {

        // The nested result is appended through its own toString, so an absent result prints as
        // null.
        return "BaseDFResponseInnerVO{" +
                "status='" + status + '\'' +
                ", code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", reasonMessage='" + reasonMessage + '\'' +
                ", statusMessage='" + statusMessage + '\'' +
                ", result=" + result +
                '}';
    }
}
