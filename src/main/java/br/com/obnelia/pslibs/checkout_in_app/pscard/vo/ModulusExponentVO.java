/*
 * Holds a modulus and exponent pair as strings and implements ResponseInterface directly, without
 * going through BaseResponseVO. It reports success only when both values pass
 * StringHelper.isNotBlank, and getOperationResult maps that check to SUCCESS or ERROR.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.vo;

import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.OperationResult;
import br.com.obnelia.pslibs.checkout_in_app.pscard.listener.ResponseInterface;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.helper.StringHelper;

public class ModulusExponentVO implements ResponseInterface {

    private String modulus;
    private String exponent;

    public String getModulus () {

        return modulus;
    }

    public void setModulus (String modulus) {

        this.modulus = modulus;
    }

    public String getExponent () {

        return exponent;
    }

    public void setExponent (String exponent) {

        this.exponent = exponent;
    }

    @Override
    public boolean equals (Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ModulusExponentVO that = (ModulusExponentVO) o;

        // Both fields take part in equality with null-safe comparison: the exponent is checked
        // first, then the modulus.
        if (exponent != null ? !exponent.equals(that.exponent) : that.exponent != null) return false;
        return !(modulus != null ? !modulus.equals(that.modulus) : that.modulus != null);

    }

    @Override
    public int hashCode () {

        // Combines the two fields in modulus-then-exponent order with the multiplier 31, matching
        // the fields that equals compares.
        int result = modulus != null ? modulus.hashCode() : 0;
        result = 31 * result + (exponent != null ? exponent.hashCode() : 0);
        return result;
    }

    @Override
    public String toString () {

        final StringBuffer sb = new StringBuffer("ModulusExponentVO{");
        sb.append("modulus='").append(modulus).append('\'');
        sb.append(", exponent='").append(exponent).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public OperationResult getOperationResult () {

        return isSuccess() ? OperationResult.SUCCESS : OperationResult.ERROR;
    }

    @Override
    public boolean isSuccess () {

        // Both fields must pass StringHelper.isNotBlank; if either fails, getOperationResult
        // yields ERROR.
        return StringHelper.isNotBlank(exponent) && StringHelper.isNotBlank(modulus);
    }
}
