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
    public void simpleEditorFrameIsRefused() {
        try {
            new SimpleEditorFrame(null, KEY, 1);
            fail("SimpleEditorFrame built without a licence");
        } catch (LicenseException e) {
            assertEquals(0, e.getCode());
        }
    }

    @Test
    public void simpleEditorDialogIsRefused() {
        Frame owner = new Frame();
        try {
            new SimpleEditorDialog(owner, null, KEY, 1);
            fail("SimpleEditorDialog built without a licence");
        } catch (LicenseException e) {
            assertEquals(0, e.getCode());
        } finally {
            owner.dispose();
        }
    }

    @Test
    public void structureEditorFrameIsRefused() {
        try {
            new StructureEditorFrame(null, KEY, 1);
            fail("StructureEditorFrame built without a licence");
        } catch (LicenseException e) {
            assertEquals(0, e.getCode());
        }
    }
}
