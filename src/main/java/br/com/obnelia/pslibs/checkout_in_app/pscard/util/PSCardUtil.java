package br.com.obnelia.pslibs.checkout_in_app.pscard.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import br.com.obnelia.pslibs.checkout_in_app.R;

import java.util.Locale;

public class PSCardUtil {

    /**
     * Brand icon for a brand name (DF name, server code or "amex"); 0 without a name. A disabled
     * (expired) card gets the grey icon. The entry fields use the same icons.
     */
    public static int getCreditCardResourceFromFlag(String flag, boolean field, boolean disabled) {
        if (flag == null) return 0;
        if (disabled) return R.drawable.ps_flag_disabled;
        String brand = flag.toLowerCase(Locale.ROOT);
        if (brand.contains("visa")) return R.drawable.ps_flag_visa;
        if (brand.contains("master")) return R.drawable.ps_flag_mastercard;
        if (brand.contains("amex") || brand.contains("american")) return R.drawable.ps_flag_amex;
        if (brand.contains("diners")) return R.drawable.ps_flag_diners;
        if (brand.contains("hiper")) return R.drawable.ps_flag_hipercard;
        if (brand.contains("elo")) return R.drawable.ps_flag_elo;
        return R.drawable.ps_flag_default;
    }

    /** The drawable with its bounds set to its own size; null for 0. */
    public static Drawable getDrawableWithIntrinsicBounds(Context context, int resId) {
        Drawable drawable = resId == 0 ? null : ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}
