package com.telberen.mathflow.sdk.license;

/**
 * A licence for the SDK's features: checks a feature out and back in.
 */
public interface LicenseInterface {

    /**
     * Checks one seat of the feature out and returns one of the LicenseConstants codes.
     */
    public int getLicenseStatus(String feature);

    /**
     * Gives a checked-out seat of the feature back.
     */
    public void checkInLicense(String feature);
}
