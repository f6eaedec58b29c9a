package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

/**
 * Class that represents the request VO object that will be used in the call to the UOL API for
 * transparent payment
 * <p/>
 * Class que representa o objeto VO da requisição que será utilizado na chamada a API do UOL para
 * pagamento transparente.
 */
public class PaymentBilletVO {

    /**
     * Request body pairing a PaymentVO with a SellerVO and hashDna. The fields have no getters or
     * setters and are filled only through the builder.
     */
    private PaymentVO payment;
    private SellerVO seller;
    private String hashDna;


    /**
     * Leaves every field null. Populated instances come from PaymentBilletBuilder.build.
     */
    public PaymentBilletVO() {

    }

    private PaymentBilletVO(PaymentBilletBuilder builder) {
        payment = builder.payment;
        seller = builder.seller;
        hashDna = builder.hashDna;
    }

    public static class PaymentBilletBuilder {
        private PaymentVO payment;
        private SellerVO seller;
        private String hashDna;

        public PaymentBilletBuilder() {
            // Public constructor
        }

        public PaymentBilletBuilder payment(PaymentVO payment) {
            this.payment = payment;
            return this;
        }

        public PaymentBilletBuilder seller(SellerVO seller) {
            this.seller = seller;
            return this;
        }

        public PaymentBilletBuilder hashDna(String hashDna) {
            this.hashDna = hashDna;
            return this;
        }

        /**
         * Each call returns a new instance holding the builder's current references. Nothing is
         * checked, so unset parts stay null.
         */
        public PaymentBilletVO build() {
            return new PaymentBilletVO(this);
        }

    }
}
