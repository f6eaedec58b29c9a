/*
 * Builds the request body for the identifier service by reading each attribute from a
 * DeviceAnalyzer and from android.os.Build into a new DnaServerRequest. Values passed to the build
 * setters go into the nested build list, and the rest go at top level. The library version is left
 * for the caller to add afterwards.
 */
package br.com.obnelia.pslibs.checkout_in_app.psessentials.dna;

import android.support.annotation.NonNull;

public class DnaRequester
{
    private static final String TAG = "DnaRequester";

    @NonNull
    public static DnaServerRequest createRequest(DeviceAnalyzer analyzer)
    {
        DnaServerRequest dnaServerRequest = new DnaServerRequest();

        dnaServerRequest.setId(analyzer.getId());
        dnaServerRequest.setEns(analyzer.getEsn());
        dnaServerRequest.setImei(analyzer.getImei());
        // The androidId entry receives the telephony device id, the same value that getEsn or
        // getImei returns.
        dnaServerRequest.setAndroidId(analyzer.getDeviceIdOnNetwork());
        // Takes the name of the VERSION_CODES field whose value equals SDK_INT as the version name.
        dnaServerRequest.setVersionName(getVersionName());
        dnaServerRequest.setVersionNumber(android.os.Build.VERSION.RELEASE);
        dnaServerRequest.setModel(android.os.Build.MODEL);
        dnaServerRequest.setProduct(android.os.Build.PRODUCT);
        dnaServerRequest.setBoard(android.os.Build.BOARD);
        dnaServerRequest.setDevice(android.os.Build.DEVICE);
        dnaServerRequest.setHw(android.os.Build.HARDWARE);
        dnaServerRequest.setSerial(android.os.Build.SERIAL);
        dnaServerRequest.setMacAddrWifi(analyzer.getWifiMacAddress());
        dnaServerRequest.setMacAddrBlue(analyzer.getBluetoothMacAddress());
        dnaServerRequest.setIpAddressFlag(analyzer.getIPAddress());
        dnaServerRequest.setGooglePlayAccounts(analyzer.getGoogleAccounts());

        return dnaServerRequest;
    }

    /**
     * Checks the public int constants of VERSION_CODES and returns the name of the first one, in
     * getFields order, whose value equals SDK_INT; on API 23 that gives M. Returns null when no
     * constant matches.
     */
    private static String getVersionName()
    {
        for (java.lang.reflect.Field field : android.os.Build.VERSION_CODES.class.getFields()) {
            try {
                if (field.getType() == int.class && field.getInt(null) == android.os.Build.VERSION.SDK_INT) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                // not readable, try the next field
            }
        }
        return null;
    }
}
