/*
 * STAND-IN for the feature specifier of a commercial licence-server client library.
 */
package com.macrovision.flexlm;

/**
 * A feature name and version to ask a licence source for.
 */
public class FeatureSpecifier {

    private String feature;
    private String version;

    public FeatureSpecifier(String feature, String version) {
        this.feature = feature;
        this.version = version;
    }

    public String toString() {
        return feature + " " + version;
    }
}
