package com.telberen.mathflow.sdk.license;

/**
 * Thrown when an SDK window can't get its licence. The code tells why: 0 invalid, 1 expired.
 */
public class LicenseException extends Exception {

    private int code;

    public LicenseException(String message) {
        this(message, LicenseConstants.LICENSE_INVALID);
    }

    public LicenseException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
