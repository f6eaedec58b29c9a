/*
 * Accumulates device attributes as a list of single-entry maps, shaped for serialization into the
 * request body. Element 0 is always the build map, whose value is a nested list that the
 * build-related setters append to. Every other setter appends a new top-level map. Setters never
 * replace earlier entries, so calling one twice yields two entries with the same key. The
 * identifier is kept apart in _id.
 */
package br.com.obnelia.pslibs.checkout_in_app.psessentials.dna;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DnaServerRequest {

    /**
     * Key of the first attribute, whose value collects the build properties.
     */
    public static final String BUILD_FLAG = "build";

    public static final String VERSION_LIB_FLAG = "versionLib";
    public static final String ESN_FLAG = "ens";
    public static final String IMEI_FLAG = "imei";
    public static final String ANDROID_ID_FLAG = "androidId";
    public static final String VERSION_NAME_FLAG = "versionName";
    public static final String VERSION_NUMBER_FLAG = "versionNumber";
    public static final String DEVICE_FLAG = "device";
    public static final String MODEL_FLAG = "model";
    public static final String PRODUCT_FLAG = "product";
    public static final String HARDWARE_FLAG = "hw";
    public static final String SERIAL_FLAG = "serial";
    public static final String BOARD_FLAG = "board";
    public static final String WIFI_MAC_FLAG = "macAddrWifi";
    public static final String BT_MAC_FLAG = "macAddrBlue";
    public static final String IP_ADDRESS_FLAG = "ipAddress";
    public static final String GOOGLE_ACCOUNTS_FLAG = "googlePlayAccounts";

    /**
     * Ordered attribute entries. The constructor puts the build entry at index 0, and the build
     * setters rely on finding it there.
     */
    private List<Map<String, Object>> attributes = null;
    /**
     * Previously stored identifier, sent beside the attributes; it may be null.
     */
    private String _id;

    public DnaServerRequest() {
        attributes = new ArrayList<>();
        attributes.add(getProperty(BUILD_FLAG, new ArrayList<Map<String, Object>>()));
    }

    public void setId(String value) {
        _id = value;
    }

    public void setEns(String value) {
        attributes.add(getProperty(ESN_FLAG, value));
    }

    public void setVersionLib(String value) {
        attributes.add(getProperty(VERSION_LIB_FLAG, value));
    }

    public void setImei(String value) {
        attributes.add(getProperty(IMEI_FLAG, value));
    }

    public void setAndroidId(String value) {
        attributes.add(getProperty(ANDROID_ID_FLAG, value));
    }

    /**
     * Casts the build entry's value back to a list and appends to it, which depends on entry 0
     * being the build map. For example, after setVersionName and then setModel, entry 0 holds
     * build -> [{versionName: ...}, {model: ...}].
     */
    public void setVersionName(String value) {
        ((List<Map<String, Object>>) attributes.get(0).get(BUILD_FLAG)).add(getProperty(VERSION_NAME_FLAG, value));
    }

    public void setVersionNumber(String value) {
        ((List<Map<String, Object>>) attributes.get(0).get(BUILD_FLAG)).add(getProperty(VERSION_NUMBER_FLAG, value));
    }

    public void setModel(String value) {
        ((List<Map<String, Object>>) attributes.get(0).get(BUILD_FLAG)).add(getProperty(MODEL_FLAG, value));
    }

    public void setProduct(String value) {
        ((List<Map<String, Object>>) attributes.get(0).get(BUILD_FLAG)).add(getProperty(PRODUCT_FLAG, value));
    }

    public void setBoard(String value) {
        ((List<Map<String, Object>>) attributes.get(0).get(BUILD_FLAG)).add(getProperty(BOARD_FLAG, value));
    }

    public void setDevice(String value) {
        ((List<Map<String, Object>>) attributes.get(0).get(BUILD_FLAG)).add(getProperty(DEVICE_FLAG, value));
    }

    public void setHw(String value) {
        ((List<Map<String, Object>>) attributes.get(0).get(BUILD_FLAG)).add(getProperty(HARDWARE_FLAG, value));
    }

    public void setSerial(String value) {
        ((List<Map<String, Object>>) attributes.get(0).get(BUILD_FLAG)).add(getProperty(SERIAL_FLAG, value));
    }

    public void setMacAddrWifi(String value) {
        attributes.add(getProperty(WIFI_MAC_FLAG, value));
    }

    public void setMacAddrBlue(String value) {
        attributes.add(getProperty(BT_MAC_FLAG, value));
    }

    public void setIpAddressFlag(String value) {
        attributes.add(getProperty(IP_ADDRESS_FLAG, value));
    }

    /**
     * Stores the array itself as the value, so the body holds the list of account names under
     * googlePlayAccounts.
     */
    public void setGooglePlayAccounts(String[] value) {
        attributes.add(getProperty(GOOGLE_ACCOUNTS_FLAG, value));
    }

    /**
     * Uses the literal key display rather than one of the constants.
     */
    public void setDisplay(String value) {
        attributes.add(getProperty("display", value));
    }

    /**
     * Wraps one key and value in a new HashMap, so each attribute is its own single-entry object.
     * Null values are stored as they are.
     */
    private Map<String, Object> getProperty(String key, Object value) {
        Map<String, Object> property = new HashMap<String, Object>();
        property.put(key, value);
        return property;
    }

    @Override
    public String toString() {
        return "DnaServerRequest{" +
                "attributes=" + attributes +
                ", _id='" + _id + '\'' +
                '}';
    }
}
