/*
 * Holds a token response nested under safeCheckoutResponse, with status fields in
 * BaseDFResponseInnerVO and tokens in BaseDFResultVO. isSuccess decides whether the response
 * counts as successful. The token getters check it first, so they return null for failed or empty
 * responses instead of reading the nested result. toString walks the nested objects, so a whole
 * response can be logged in one call.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

@SuppressWarnings("unused")
public class BaseDFResponseVO {

    private BaseDFResponseInnerVO safeCheckoutResponse;

    public BaseDFResponseInnerVO getSafeCheckoutResponse() {
        return safeCheckoutResponse;
    }

    public void setSafeCheckoutResponse(BaseDFResponseInnerVO safeCheckoutResponse) {
        this.safeCheckoutResponse = safeCheckoutResponse;
    }

    /**
     * Succeeds when the inner object exists and either its code is exactly "30000" or its status
     * equals "success" ignoring case. For example, code "30000" with status "error" succeeds, code
     * "500" with status "SUCCESS" also succeeds, and a null inner object never does.
     */
    public boolean isSuccess() {
        return safeCheckoutResponse != null && ("30000".equals(safeCheckoutResponse.getCode()) || "success".equalsIgnoreCase(safeCheckoutResponse.getStatus()));
    }

    public String getToken() {
        // On success this reads result directly, so a successful response whose result is null
        // throws NullPointerException.
        return isSuccess() ? safeCheckoutResponse.getResult().getToken() : null;
    }

    public String getDurableToken() {
        return isSuccess() ? safeCheckoutResponse.getResult().getDurableToken() : null;
    }

    public String getTransientToken() {
        // Reads the same token field as getToken; the result object has no separate transient
        // token.
        return isSuccess() ? safeCheckoutResponse.getResult().getToken() : null;
    }

    @Override public String toString() {
        final StringBuilder sb = new StringBuilder("BaseDFResponseVO{");
        sb.append("safeCheckoutResponse=").append(safeCheckoutResponse);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Token pair carried inside a response; either field stays null if it is never set.
     */
    public static class BaseDFResultVO {
        private String token;
        private String durableToken;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getDurableToken() {
            return durableToken;
        }

        public void setDurableToken(String durableToken) {
            this.durableToken = durableToken;
        }

        @Override public String toString() {
            final StringBuilder sb = new StringBuilder("BaseDFResultVO{");
            sb.append("token='").append(token).append('\'');
            sb.append(", durableToken='").append(durableToken).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Status block of a response. The outer class reads only code, status and result, while the
     * three message fields are kept for callers and toString.
     */
    public static class BaseDFResponseInnerVO {
        private String status;
        private String code;
        private String message;
        private String reasonMessage;
        private String statusMessage;
        private BaseDFResultVO result;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getReasonMessage() {
            return reasonMessage;
        }

        public void setReasonMessage(String reasonMessage) {
            this.reasonMessage = reasonMessage;
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        public void setStatusMessage(String statusMessage) {
            this.statusMessage = statusMessage;
        }

        public BaseDFResultVO getResult() {
            return result;
        }

        public void setResult(BaseDFResultVO result) {
            this.result = result;
        }

        @Override public String toString() {
            final StringBuilder sb = new StringBuilder("BaseDFResponseInnerVO{");
            sb.append("status='").append(status).append('\'');
            sb.append(", code='").append(code).append('\'');
            sb.append(", message='").append(message).append('\'');
            sb.append(", reasonMessage='").append(reasonMessage).append('\'');
            sb.append(", statusMessage='").append(statusMessage).append('\'');
            sb.append(", result=").append(result);
            sb.append('}');
            return sb.toString();
        }
    }
}
