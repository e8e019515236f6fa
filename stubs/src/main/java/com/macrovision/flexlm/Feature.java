/*
 * STAND-IN for the feature details of a commercial licence-server client library.
 */
package com.macrovision.flexlm;

/**
 * The details of one licensed feature: its expiry.
 */
public class Feature {

    private String expirationDate;
    private int daysUntilExpiration;

    public Feature(String expirationDate, int daysUntilExpiration) {
        this.expirationDate = expirationDate;
        this.daysUntilExpiration = daysUntilExpiration;
    }

    public int daysUntilExpiration() {
        return daysUntilExpiration;
    }

    /** "permanent" when the feature never expires. */
    public String getExpirationDate() {
        return expirationDate;
    }
}
