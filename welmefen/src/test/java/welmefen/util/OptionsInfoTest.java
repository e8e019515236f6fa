/*
 * Tests that OptionsInfo writes options to a file and reads them back, and that writing returns
 * false where the path cannot be a file.
 */
package welmefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class OptionsInfoTest {

    @Test
    public void optionsRoundTripThroughTheirFile() throws Exception {
        // Deleting the temp file leaves a unique name that no longer exists, so the options file
        // sits two levels below directories not yet made, and the successful write shows they get
        // created.
        File dir = File.createTempFile("options", "");
        dir.delete();
        String path = new File(dir, "sub" + File.separator + ".simplerc1").getPath();

        OptionsInfo written = new OptionsInfo(path);
        written.readOptions();
        assertNull(written.getOption("lastSend"));
        written.setOption("lastSend", "2026-12-01");
        // A value containing "=" must come back intact.
        written.setOption("toolbar0", "custom=/tmp/a=b.tb");
        written.setOption("gone", "x");
        // Setting null removes the option, so it is not read back.
        written.setOption("gone", null);
        assertTrue(written.writeOptions());

        OptionsInfo read = new OptionsInfo(path);
        read.readOptions();
        assertEquals("2026-12-01", read.getOption("lastSend"));
        assertEquals("custom=/tmp/a=b.tb", read.getOption("toolbar0"));
        assertNull(read.getOption("gone"));
    }

    @Test
    public void writeFailsWhereNoFileCanBe() throws Exception {
        File file = File.createTempFile("options", "");
        // The path lies under a regular file, so no file can be created there.
        OptionsInfo options = new OptionsInfo(new File(file, "x").getPath());
        options.setOption("a", "b");
        assertEquals(false, options.writeOptions());
        file.delete();
    }
}
