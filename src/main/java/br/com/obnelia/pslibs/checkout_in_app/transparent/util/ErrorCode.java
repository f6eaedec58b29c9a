/*
 * Lists the library's errors, pairing each constant with a numeric code string and a Portuguese
 * message for display, read through getCode and getMessage.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.util;

/**
 * Codes in the 1000s cover input and permission checks, and codes in the 9000s cover network,
 * timeout, cancellation and unknown failures; declaration order does not follow code order.
 */
public enum ErrorCode {
    INVALID_CARD_NUMBER("1001", "Número do cartão inválido"),
    INVALID_CARD_YEAR("1002", "Ano de validade do cartão inválido"),
    INVALID_CARD_MONTH("1003", "Mês de validade do cartão inválido"),
    INVALID_AMOUNT("1004", "Valor do pagamento inválido"),
    INVALID_CVV("1005", "Número do CVV inválido"),
    INSUFFICIENT_PERMISSION("1007", "Permissão insuficente"),
    FAILURE_CARD_BRAND("1006", "Falha ao consultar a bandeira do cartão (número do cartão inválido)"),
    NETWORK_ERROR("9000", "Falha de conexão"),
    TIMEOUT_ERRROR("9007", "Timeout na verificação da transação"),
    UNKNOWN_ERROR("9999", "Erro desconhecido"),
    CANCELED_PAYMENT("9006", "Cartão não aprovado");

    private String code;
    private String message;

    ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
