/*
 * STAND-IN for the licence-source class of a commercial licence-server client library. The real
 * client talks to a licence server that can't be had here, so this one always refuses:
 * createLicenseSource throws a FlexlmException saying the server can't be reached, and no feature
 * is ever checked out. Only the members the callers use.
 */
package com.macrovision.flexlm;

/**
 * A place licences come from (a licence file or port@host of a licence server).
 */
public class LicenseSource {

    private String source;

    private LicenseSource(String source) {
        this.source = source;
    }

    /**
     * Opens a licence source for the vendor. No licence server is reachable from this stand-in,
     * so it always throws.
     */
    public static LicenseSource createLicenseSource(String source, Object vendorInfo, Object options)
        throws FlexlmException {
        throw new FlexlmException("Cannot connect to license server for " + source,
                                  FlexlmException.CANNOT_CONNECT);
    }

    public void getServerInfo() throws FlexlmException {
        throw new FlexlmException("Cannot connect to license server for " + source,
                                  FlexlmException.CANNOT_CONNECT);
    }

    public String[] getFeatureList() {
        return new String[0];
    }

    public FeatureUsage getFeatureUsage(FeatureSpecifier spec) throws FlexlmException {
        throw new FlexlmException("Cannot connect to license server for " + source,
                                  FlexlmException.CANNOT_CONNECT);
    }

    public Feature[] getFeatureDetails(String feature) {
        return new Feature[0];
    }

    public String toString() {
        return source;
    }
}
