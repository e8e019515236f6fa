/*
 * Tries to build each of the three SDK windows with a licence key and expects each constructor to
 * throw LicenseException with code 0 instead of returning a window.
 */
package com.telberen.mathflow.sdk.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Frame;

import org.junit.Test;

import com.telberen.mathflow.sdk.license.LicenseException;

/**
 * The licence-server client can't reach a server, so no SDK window may be built.
 */
public class LicenseGateTest {

    private static final String KEY = "27000@localhost";

    @Test
    public void everySdkWindowIsRefused() {
        Frame owner = new Frame();
        for (int i = 0; i < 3; i++) {
            try {
                if (i == 0) {
                    new SimpleEditorFrame(null, KEY, 1);
                } else if (i == 1) {
                    new SimpleEditorDialog(owner, null, KEY, 1);
                } else {
                    new StructureEditorFrame(null, KEY, 1);
                }
                // A constructor that returns reaches fail, naming the window's index, and that
                // AssertionError is not caught below.
                fail("SDK window " + i + " built without a licence");
            } catch (LicenseException e) {
                assertEquals(0, e.getCode());
            }
        }
        owner.dispose();
    }
}
