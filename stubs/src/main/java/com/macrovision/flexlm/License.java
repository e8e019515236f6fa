/*
 * STAND-IN for the licence class of a commercial licence-server client library, which can't be
 * had here. A checkout always fails because no licence server is reachable.
 */
package com.macrovision.flexlm;

/**
 * One feature's licence from a licence source.
 */
public class License {

    private FeatureSpecifier spec;
    private LicenseSource source;
    private int linger;

    public License(FeatureSpecifier spec, LicenseSource source) {
        this.spec = spec;
        this.source = source;
    }

    public void setLinger(int seconds) {
        linger = seconds;
    }

    /**
     * Checks out count licences; no server answers here, so it always throws.
     */
    public boolean checkout(int count) throws FlexlmException {
        throw new FlexlmException("Cannot check out " + spec + " from " + source,
                                  FlexlmException.CANNOT_CONNECT);
    }

    /**
     * Gives a licence back; nothing is ever checked out, so there is nothing to do.
     */
    public void checkin() throws FlexlmException {
    }

    public String toString() {
        return spec + "@" + source;
    }
}
