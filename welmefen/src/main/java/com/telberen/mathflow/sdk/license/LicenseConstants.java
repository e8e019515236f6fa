package com.telberen.mathflow.sdk.license;

/**
 * The status codes that LicenseInterface.getLicenseStatus returns. The SDK windows implement this
 * interface and read the codes as literals.
 */
public interface LicenseConstants {

    /** The licence is missing or invalid. */
    public static final int LICENSE_INVALID = 0;

    /** The licence has expired. */
    public static final int LICENSE_EXPIRED = 1;

    /** The licence is valid, but no seat could be checked out. */
    public static final int LICENSE_NOT_CHECKED_OUT = 2;

    /** A seat of the feature is checked out. */
    public static final int LICENSE_OK = 3;
}
