package com.ixsavio.licman;

import com.ixsavio.lib.ser.SimpleMapSerializer;
import com.ixsavio.lib.util.DefaultCharset;
import com.ixsavio.lib.util.PatchedBase64;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Carry info to application side. Key is mainly the license key given to user.
 * Status and data are licence private data generally not visible for users.
 * Client info which can be provided but will be attached before sending to
 * server.
 * 
 *
 */
public class LicenseInfo {

    /**
     * Always holds all four keys with the types the getters cast to; the private constructor
     * guarantees this.
     */
    private final Map<String, Object> properties = new HashMap<String, Object>();

    // status defaults to pending (-1)
    private LicenseInfo(final Object status, final Object clientInfo, final Object licenseKey, final Object data) {
        // A missing or wrongly typed value is replaced by a default: pending, an empty string, or
        // an empty array. Deserialized input therefore never makes a getter throw
        // ClassCastException.
        properties.put(FINAL_CONSTANTS.STATUS_KEY, (status == null || !(status instanceof Byte)) ? Byte.valueOf(FINAL_LICENSE_CHECK.STATUS_LICENSE_PENDING) : status);
        properties.put(FINAL_CONSTANTS.CLIENT_INFO_KEY, (clientInfo == null || !(clientInfo instanceof String)) ? "" : clientInfo);
        properties.put(FINAL_CONSTANTS.LICENSEKEY_KEY, (licenseKey == null || !(licenseKey instanceof String)) ? "" : licenseKey);
        properties.put(FINAL_CONSTANTS.DATA_KEY, (data == null || !(data instanceof byte[])) ? new byte[0] : data);
    }

    public LicenseInfo(final Byte status, final String clientInfo, final String licenseKey, final byte[] data) {
        this((Object) status, (Object) clientInfo, (Object) licenseKey, (Object) data);
    }

    /**
     * @return license status (see license status constants)
     */
    public int getStatus() {
        // The stored Byte is widened to int, so negative statuses keep their sign, e.g. blocked
        // stays -2.
        return (Byte) properties.get(FINAL_CONSTANTS.STATUS_KEY);
    }

    /**
     * @return the license key
     */
    public String getLicenseKey() {
        return (String) properties.get(FINAL_CONSTANTS.LICENSEKEY_KEY);
    }

    /**
     * @return data coded in this license, can be variable such as millions of
     *         analysis allowed or maximum version of products
     */
    public byte[] getData() {
        // Returns the stored array itself, so a caller's changes show in later calls and in
        // serialize.
        return (byte[]) properties.get(FINAL_CONSTANTS.DATA_KEY);
    }

    /**
     * @return client info used in licman
     */
    public String getClientInfo() {
        return (String) properties.get(FINAL_CONSTANTS.CLIENT_INFO_KEY);
    }

    public static byte[] serialize(final LicenseInfo infoLicense) throws IOException {
        // Writes the same map the getters read, so every key round-trips through deserialize.
        return SimpleMapSerializer.serialize(infoLicense.properties, 2);
    }

    public static LicenseInfo deserialize(final byte[] data) throws IOException {
        final Map<String, Object> m = SimpleMapSerializer.deserialize(data);
        return new LicenseInfo(m.get(FINAL_CONSTANTS.STATUS_KEY), m.get(FINAL_CONSTANTS.CLIENT_INFO_KEY), m.get(FINAL_CONSTANTS.LICENSEKEY_KEY),
                m.get(FINAL_CONSTANTS.DATA_KEY));
    }

    @Override
    public String toString() {
        return "status:" + getStatus() + " clientInfo:" + getClientInfo() + " licKey:" + getLicenseKey() + " dataSize:" + getData().length;
    }

    /**
     * @return Byte 64 string when applied to PatchedBase64
     */
    public static String format(String activationKey, String footPrint) {
        // Activation key and footprint are joined by the separator, so neither part may contain a
        // comma.
        return PatchedBase64.encode((activationKey + FINAL_CONSTANTS.SEPARATOR + footPrint).getBytes(DefaultCharset.UTF8));
    }

}
