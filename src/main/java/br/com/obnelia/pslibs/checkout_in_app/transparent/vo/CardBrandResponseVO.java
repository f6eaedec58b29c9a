/*
 * Holds a single BinVO, and equality, hash code and toString all come from that field; two
 * responses with null bins are equal and both hash to 0.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

public class CardBrandResponseVO {
    private BinVO bin;

    public BinVO getBin() {
        return bin;
    }

    public void setBin(BinVO bin) {
        this.bin = bin;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        CardBrandResponseVO that = (CardBrandResponseVO) o;

        if (bin != null ? !bin.equals(that.bin) : that.bin != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return bin != null ? bin.hashCode() : 0;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("CardBrandResponseVO{");
        sb.append("bin=").append(bin);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Returns true whatever the content, including when bin is null.
     */
    public boolean isSuccess() {
        return true;
    }
}
