// Replacement for FastBle (com.clj.fastble): why a BLE operation failed, as a code and a text.
package com.clj.fastble.exception;

public class BleException {
    /** An operation got no answer within the operate timeout. */
    public static final int ERROR_CODE_TIMEOUT = 100;
    /** The link failed while connecting. */
    public static final int ERROR_CODE_GATT = 101;
    /** Not connected, no such characteristic, or the stack refused the request. */
    public static final int ERROR_CODE_OTHER = 102;
    /** No link came within the connect timeout. */
    public static final int ERROR_CODE_NOT_FOUND_DEVICE = 103;

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
