/*
 * Wraps the card bin data from a response. Equality and hashing depend only on bin; inherited
 * fields play no part in them.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.vo;

import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.BinVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.OperationResult;
import br.com.obnelia.pslibs.checkout_in_app.pscard.listener.ResponseInterface;

public class CardBrandResponseVO extends BaseResponseVO implements ResponseInterface {

    private BinVO bin;

    public BinVO getBin () {

        return bin;
    }

    public void setBin (BinVO bin) {

        this.bin = bin;
    }

    @Override
    public boolean equals (Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CardBrandResponseVO that = (CardBrandResponseVO) o;

        // Null-safe comparison: two null bins are equal, a null and a non-null bin are not, and
        // otherwise BinVO.equals decides.
        return !(bin != null ? !bin.equals(that.bin) : that.bin != null);

    }

    @Override
    public int hashCode () {

        return bin != null ? bin.hashCode() : 0;
    }

    @Override
    public String toString () {

        final StringBuffer sb = new StringBuffer("CardBrandResponseVO{");
        sb.append("bin=").append(bin);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Returns SUCCESS whatever the inherited operationResult field holds.
     */
    @Override
    public OperationResult getOperationResult () {

        return OperationResult.SUCCESS;
    }

    /**
     * Always true, ignoring the inherited status check, so callers never see an error through this
     * type.
     */
    @Override
    public boolean isSuccess () {

        return true;
    }
}
