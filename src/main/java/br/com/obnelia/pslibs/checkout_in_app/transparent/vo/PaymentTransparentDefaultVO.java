package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

/**
 * Class that represents the request VO object that will be used in the call to the UOL API for transparent payment
 * <p/>
 * Class que representa o objeto VO da requisição que será utilizado na chamada a API do UOL para pagamento transparente.
 */
public class PaymentTransparentDefaultVO {
    /**
     * Request body for the transparent default payment: a PaymentVO, a SellerVO and hashDna,
     * filled only through the builder.
     */
    private PaymentVO payment;
    private SellerVO seller;
    private String hashDna;

    /**
     * Leaves every field null.
     */
    public PaymentTransparentDefaultVO() {

    }

    private PaymentTransparentDefaultVO(PaymentTransparentDefaultBuilder builder) {
        this.payment = builder.payment;
        this.seller = builder.seller;
        this.hashDna = builder.hashDna;
    }

    public static class PaymentTransparentDefaultBuilder {
        private PaymentVO payment;
        private SellerVO seller;
        private String hashDna;

        public PaymentTransparentDefaultBuilder() {
        }

        public PaymentTransparentDefaultBuilder payment(PaymentVO payment) {
            this.payment = payment;
            return this;
        }

        public PaymentTransparentDefaultBuilder seller(SellerVO seller) {
            this.seller = seller;
            return this;
        }

        public PaymentTransparentDefaultBuilder hashDna(String hashDna) {
            this.hashDna = hashDna;
            return this;
        }

        /**
         * Returns a new instance per call, holding the builder's current references. No field is
         * required, so unset ones stay null.
         */
        public PaymentTransparentDefaultVO build() {
            return new PaymentTransparentDefaultVO(this);
        }

    }
}
