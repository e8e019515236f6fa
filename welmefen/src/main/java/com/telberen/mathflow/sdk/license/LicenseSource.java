package com.telberen.mathflow.sdk.license;

import java.util.Hashtable;

import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;

import welmefen.license.telberenInfo;
import welmefen.util.VersionInfo;

/**
 * Where the SDK's licences come from. The key names the licence source (a licence file or
 * port@host of a licence server); the licence-server client checks features out of it.
 */
public class LicenseSource implements LicenseConstants {

    private String key;
    private int sourceType;
    private LicenseInterface instance;

    public LicenseSource(String key, int sourceType) {
        this.key = key;
        this.sourceType = sourceType;
    }

    /**
     * Returns the licence of this source, made on the first call.
     */
    public LicenseInterface getLicenseInstance() {
        if (instance == null)
            instance = new SourceLicense();
        return instance;
    }

    /**
     * Checks features out through the licence-server client, one License per feature.
     */
    private class SourceLicense implements LicenseInterface {

        private com.macrovision.flexlm.LicenseSource source;
        private Hashtable licenses = new Hashtable();

        public int getLicenseStatus(String feature) {
            try {
                if (source == null)
                    source = com.macrovision.flexlm.LicenseSource.createLicenseSource(
                        key, new telberenInfo(), null);
            } catch (FlexlmException e) {
                // no usable licence source: no server, no file or a bad key
                return LICENSE_INVALID;
            }
            License license = new License(new FeatureSpecifier(feature, VersionInfo.getVersion()),
                                          source);
            try {
                if (!license.checkout(1))
                    return LICENSE_NOT_CHECKED_OUT;
            } catch (FlexlmException e) {
                switch (e.getMajor()) {
                    case -4:    // all licences in use
                        return LICENSE_NOT_CHECKED_OUT;
                    case -10:   // expired
                        return LICENSE_EXPIRED;
                    default:
                        return LICENSE_INVALID;
                }
            }
            licenses.put(feature, license);
            return LICENSE_OK;
        }

        public void checkInLicense(String feature) {
            License license = (License) licenses.remove(feature);
            if (license == null)
                return;
            try {
                license.checkin();
            } catch (FlexlmException e) {
                System.out.println("When checking in " + feature + ": " + e);
            }
        }
    }
}
