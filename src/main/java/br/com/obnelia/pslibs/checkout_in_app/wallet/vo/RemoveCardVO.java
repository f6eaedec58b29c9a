/*
 * Mutable holder that pairs a wallet id with an optional seller. The one-argument constructor
 * leaves the seller null until setSeller is called, and no value is checked, so either field may
 * be null.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.vo;

import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.SellerVO;

public class RemoveCardVO {

    private String walletId;
    private SellerVO seller;

    public RemoveCardVO(String walletId) {
        this.walletId = walletId;
    }

    public RemoveCardVO(String walletId, SellerVO vo) {
        this.walletId = walletId;
        this.seller = vo;
    }

    public SellerVO getSeller() {
        return seller;
    }

    public void setSeller(SellerVO seller) {
        this.seller = seller;
    }

    public String getWalletId() {
        return walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }
}
