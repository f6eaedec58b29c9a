/*
 * Carries the values returned when a session starts: a token, an access id and whether a CVV is
 * required. Equality and hashing use only the token and the access id.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.vo;

public class DFStartSessionResponseVO extends BaseResponseVO {

    private String dfToken;
    private String accessID;
    /**
     * Defaults to true, so a CVV stays required unless a response or a caller sets it to false;
     * equals and hashCode ignore this field.
     */
    private boolean requiredCVV = true;

    public String getDfToken () {

        return dfToken;
    }

    public void setDfToken (String dfToken) {

        this.dfToken = dfToken;
    }

    public String getAccessID () {

        return accessID;
    }

    public void setAccessID (String accessID) {

        this.accessID = accessID;
    }

    public boolean isRequiredCVV () {

        return requiredCVV;
    }

    public void setRequiredCVV (boolean requiredCVV) {

        this.requiredCVV = requiredCVV;
    }

    @Override
    public boolean equals (Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DFStartSessionResponseVO that = (DFStartSessionResponseVO) o;

        // Null-safe comparison of the access id first, then of the token; a mismatch in either
        // field makes the objects unequal.
        if (accessID != null ? !accessID.equals(that.accessID) : that.accessID != null) return false;
        return !(dfToken != null ? !dfToken.equals(that.dfToken) : that.dfToken != null);

    }

    @Override
    public int hashCode () {

        // The standard 31-multiplier hash of the same two fields that equals compares, so equal
        // objects share a hash; a null field counts as 0.
        int result = dfToken != null ? dfToken.hashCode() : 0;
        result = 31 * result + (accessID != null ? accessID.hashCode() : 0);
        return result;
    }

    @Override
    public String toString () {

        final StringBuffer sb = new StringBuffer("DFStartSessionResponseVO{");
        sb.append("dfToken='").append(dfToken).append('\'');
        sb.append(", accessID='").append(accessID).append('\'');
        sb.append(", requiredCVV='").append(requiredCVV).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
