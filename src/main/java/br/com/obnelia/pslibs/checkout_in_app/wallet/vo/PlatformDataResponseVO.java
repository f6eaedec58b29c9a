package br.com.obnelia.pslibs.checkout_in_app.wallet.vo;

/**
 * Data the platform already holds about a user, used to complete a registration.
 */
public class PlatformDataResponseVO {

    private String name;
    private String email;
    private String password;
    private UserDetail userDetail;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    public static class UserDetail {
        private String cpf;
        private String postalCode;
        private String street;
        private String number;
        private String complement;
        private String district;
        private String city;
        private String federationUnit;

        public String getCpf() {
            return cpf;
        }

        public String getPostalCode() {
            return postalCode;
        }

        public String getStreet() {
            return street;
        }

        public String getNumber() {
            return number;
        }

        public String getComplement() {
            return complement;
        }

        public String getDistrict() {
            return district;
        }

        public String getCity() {
            return city;
        }

        public String getFederationUnit() {
            return federationUnit;
        }
    }
}
