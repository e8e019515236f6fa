/*
 * STAND-IN for the list exception of a commercial licence-server client library, which can't be
 * had here. Only the members its callers use.
 */
package com.macrovision.flexlm;

/**
 * Several failures at once, e.g. one per licence source tried; the first decides the major.
 */
public class FlexlmListException extends FlexlmException {

    private FlexlmException[] list;

    public FlexlmListException(FlexlmException[] list) {
        super(list[0].getMessage(), list[0].getMajor());
        this.list = list;
    }

    public FlexlmException[] getExceptionList() {
        return list;
    }
}
