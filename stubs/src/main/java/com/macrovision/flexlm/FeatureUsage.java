/*
 * STAND-IN for the feature usage record of a commercial licence-server client library.
 */
package com.macrovision.flexlm;

/**
 * How many licences of a feature exist and how many are in use.
 */
public class FeatureUsage {

    private int count;
    private int countInUse;

    public FeatureUsage(int count, int countInUse) {
        this.count = count;
        this.countInUse = countInUse;
    }

    public int getCount() {
        return count;
    }

    public int getCountInUse() {
        return countInUse;
    }
}
