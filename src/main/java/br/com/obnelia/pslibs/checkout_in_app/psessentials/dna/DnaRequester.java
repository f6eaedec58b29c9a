package br.com.obnelia.pslibs.checkout_in_app.psessentials.dna;

import android.support.annotation.NonNull;

public class DnaRequester
{
    private static final String TAG = "DnaRequester";

    @NonNull
    public static DnaServerRequest createRequest(DeviceAnalyzer analyzer)
    {
        DnaServerRequest dnaServerRequest = new DnaServerRequest();

        // Carries the previously stored identifier, which is null on the first request.
        dnaServerRequest.setId(analyzer.getId());
        dnaServerRequest.setEns(analyzer.getEsn());
        dnaServerRequest.setImei(analyzer.getImei());
        // The telephony device id is sent as androidId, and again as ESN or IMEI depending on the
        // phone type.
        dnaServerRequest.setAndroidId(analyzer.getDeviceIdOnNetwork());
        // Takes the name of the VERSION_CODES field at position SDK_INT in the reflected field
        // list as the version name.
        dnaServerRequest.setVersionName(android.os.Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName());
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
}
