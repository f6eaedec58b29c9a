package servidores;

import java.util.Map;

/** Test support: the payment states of the running stand-in provider; only tests may mark a payment paid. */
public final class Pagamentos {

    private Pagamentos() {
    }

    /** Transaction code to status (WAITING_PAYMENT, ...) of the running provider. */
    public static Map<String, String> situacoes() {
        return Servidores.provedor.situacoes;
    }
}
