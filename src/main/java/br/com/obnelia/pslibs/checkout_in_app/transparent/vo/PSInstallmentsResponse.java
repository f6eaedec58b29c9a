package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

import java.util.List;

public class PSInstallmentsResponse {

    private List<InstallmentVO> installments;

    public List<InstallmentVO> getInstallments() {
        return installments;
    }
}
