package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

/**
 * The "bin" of a DF brand lookup: {"brand": {"name": "visa"}}.
 */
public class BinVO {

    private Brand brand;

    public Brand getBrand() {
        return brand;
    }

    public static class Brand {
        private String name;

        public String getName() {
            return name;
        }
    }
}
