package br.com.obnelia.pslibs.checkout_in_app.wallet.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import br.com.obnelia.pslibs.checkout_in_app.wallet.bo.DataStorageApp;

public class PagSegUtil {
	
	/**
	 * Falls back to ANDROID_ID when there is no telephony service or getDeviceId gives null or
	 * empty. The result can still be null.
	 */
	public static String getIMEI(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String str = null;
		if (tm != null) {
			try {
				str = tm.getDeviceId();
			} catch (SecurityException e) {
				str = null;
			}
		}
		if (str == null || str.length() == 0) {
			str = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return str;
	}
	
	public static boolean isOnline(Activity act) {
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Counts as online only when an active network exists and is both available and connected.
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        }
        return false;
    }
	
	public static void hideKeyboard(Context activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
	
	public static void showKeyboard(Context activity, EditText editText) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

    }

	public static boolean isLogged(Context activity) {
        // Counts as logged in whenever the stored token is anything other than exactly "".
        return !"".equals(DataStorageApp.getToken(activity));
    }

    /**
     * Método para obter o endereço MAC do WiFi.
     * @param context context
     * @return macAddress ou null caso não obtenha acesso ao wifiManager
     */
    public static String getWifiMacAddress(Context context){
        // Returns null when the WiFi service is unavailable.
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiMan == null) {
            return null;
        } else {
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            return wifiInf.getMacAddress();
        }
    }

    /**
     * Obter o modelo do device
     * @param context context
     * @return String do model do device
     */
    public static String getDeviceModel(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String deviceModel = MaskValueIDeviceEnum.MODEL.getMask(Build.MODEL);

        // Model names over 30 characters are cut to their first 30. For example, a 35-character
        // model becomes 30 characters, while one of exactly 30 is kept whole.
        if (deviceModel.length() > 30) {
            // Máximo de caracteres
            deviceModel = deviceModel.substring(0, 30);
        }

        return deviceModel;
    }
}
