/*
 * Static helpers that read Android device information: whether the device is a tablet, the masked
 * device model, and a device identifier with a fallback. For the tablet check, the shortest screen
 * side is measured in dp, and the private navigation bar lookup adds the bar's height back in
 * landscape.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.util;

import br.com.obnelia.pslibs.checkout_in_app.wallet.util.MaskValueIDeviceEnum;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

/**
 * Some methods to help to work with android device: tablet/cellphone screen size, get model and imei
 */

public class Device {

    public static boolean isTablet(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int maxWidth;
        // Verify if SDK is lower than Android 3.2
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            int navigationBarHeight = 0;
            // Verify if orientation is landscape
            if (display.getHeight() < display.getWidth()) {
                navigationBarHeight = getNavigationBarHeight(context);
            }
            maxWidth = Math.min(display.getWidth(), display.getHeight() + navigationBarHeight);
        } else {
            Point size = new Point();
            display.getSize(size);
            int navigationBarHeight = 0;
            // Verify if orientation is landscape
            if (size.y < size.x) {
                navigationBarHeight = getNavigationBarHeight(context);
            }
            // The smaller side counts as the width, with the bar height added to the height in
            // landscape. For example, 1280x720 in landscape with a 96px bar gives min(1280, 816) =
            // 816, which is 408 dp at density 2.0. That is below 600, so the device is not a
            // tablet.
            maxWidth = Math.min(size.x, size.y + navigationBarHeight);
        }
        return (maxWidth / context.getResources().getDisplayMetrics().density) >= 600;
    }

    private static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        // getIdentifier returns 0 when the system has no such dimension, and the height then stays
        // 0.
        int h = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (h > 0) {
            navigationBarHeight = context.getResources().getDimensionPixelSize(h);
        }
        return navigationBarHeight;
    }

    public static String getDeviceModel(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns Build.MODEL as transformed by the MODEL mask.
        return MaskValueIDeviceEnum.MODEL.getMask(Build.MODEL);
    }

    public static String getIMEI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        try {
            // getDeviceId throws SecurityException without the phone-state permission. Both that
            // case and a missing TelephonyManager leave deviceId null, so the Android ID fallback
            // below runs.
            deviceId = telephonyManager != null ? telephonyManager.getDeviceId(): null;
        } catch (SecurityException e) {
            deviceId = null;
        }
        if(deviceId == null || deviceId.length() == 0){
            // Falls back to the Android ID when no device id is available
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

}
