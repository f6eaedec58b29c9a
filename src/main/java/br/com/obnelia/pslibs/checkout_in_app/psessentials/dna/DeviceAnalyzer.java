/*
 * Reads device and connection attributes through Android system services of the given context:
 * telephony identifiers, IP and MAC addresses, Google account names and the stored identifier.
 * DnaRequester calls each getter once to fill a DnaServerRequest. Each call to a getter fetches
 * the system service again. Several getters return null or an empty string when a value is
 * unavailable.
 */
package br.com.obnelia.pslibs.checkout_in_app.psessentials.dna;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * A set of methods used to extract device data.
 */
public class DeviceAnalyzer {

    /**
     * Account type passed to AccountManager to select Google accounts.
     */
    public static final String GOOGLE_ACCOUNTS_NAMESPACE = "com.google";
    private Context mContext;

    public DeviceAnalyzer(Context context) {
        mContext = context;
    }

    public int getPhoneType() {
        return getTelephonyManager().getPhoneType();
    }

    /**
     * Returns the telephony device id only on CDMA phones. On any other phone type, or when
     * reading the id is refused, the result is null.
     */
    public String getEsn() {
        String esn = null;
        if (getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
            esn = getDeviceIdOnNetwork();
        }

        return esn;
    }

    /**
     * Same as getEsn but for GSM phones, so at most one of getEsn and getImei returns a value for
     * a given phone type.
     */
    public String getImei() {
        String imei = null;
        if (getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
            imei = getDeviceIdOnNetwork();
        }

        return imei;
    }

    /**
     * A SecurityException, thrown when the app lacks permission to read phone identity, yields
     * null instead of propagating.
     */
    public String getDeviceIdOnNetwork() {
        try {
            return getTelephonyManager().getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public String getIPAddress() {

        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Wifi takes precedence over mobile; null when neither is available.
        String ipAddress = null;

        // Wifi
        if (networkInfo.isAvailable()) {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wifiManager.getConnectionInfo();
            // WifiInfo gives the address as an int, which Formatter.formatIpAddress renders in
            // dotted form.
            ipAddress = Formatter.formatIpAddress(wInfo.getIpAddress());
            // Mobile
        } else if (mobileInfo != null && mobileInfo.isAvailable()) {
            // On mobile, the address comes from scanning network interfaces, which can also return
            // the fixed message strings of getLocalIpAddress instead of an address.
            ipAddress = getLocalIpAddress();
        }

        return ipAddress;
    }

    /**
     * Returns the first non-loopback address of the first interface that has one, in enumeration
     * order, and it may be IPv4 or IPv6. A SocketException and the no-address case return fixed
     * message text rather than null, so callers get text in the IP field either way.
     */
    private String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            return "ERROR Obtaining IP";
        }

        return "No IP Available";
    }

    public String getWifiMacAddress() {
        return getWifiManager().getConnectionInfo().getMacAddress();
    }

    public String getBluetoothMacAddress() {

        String macAddress = "";
        // Only devices that report classic or low-energy Bluetooth are queried. Otherwise, or when
        // there is no adapter, the result is an empty string, not null.
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ||
                mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            macAddress = getBluetoothAdapter() != null ? getBluetoothAdapter().getAddress() : "";
        }

        return macAddress;
    }

    /**
     * Collects the names of accounts of type com.google. With none registered it returns an empty
     * array.
     */
    public String[] getGoogleAccounts() {

        Account[] googleAccounts = getAccountManager().getAccountsByType(GOOGLE_ACCOUNTS_NAMESPACE);
        List<String> googleAccountNames = new ArrayList<>();
        for (Account account : googleAccounts) {
            googleAccountNames.add(account.name);
        }

        return googleAccountNames.toArray(new String[googleAccountNames.size()]);
    }

    public TelephonyManager getTelephonyManager() {
        return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public WifiManager getWifiManager() {
        return (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    public BluetoothAdapter getBluetoothAdapter() {
        BluetoothAdapter bluetoothAdapter = null;

        // Before API 18 the static default adapter is used. From API 18 on, the BluetoothManager
        // system service supplies it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } else {
            BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        }

        return bluetoothAdapter;
    }

    public AccountManager getAccountManager() {
        return (AccountManager) mContext.getSystemService(Context.ACCOUNT_SERVICE);
    }

    /**
     * Reads the identifier saved by DnaStorage, which reads preferences twice here. The result is
     * null when nothing non-empty is stored.
     */
    public String getId() {
        return DnaStorage.get(mContext) != null ? DnaStorage.get(mContext).getId() : null;
    }


}
