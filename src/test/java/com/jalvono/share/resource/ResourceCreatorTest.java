/*
 * Checks a Swing form that builds an enum line, an English and a German properties line and a code
 * snippet from one key and its two texts, and checks a toolbar whose added tool can be removed
 * again.
 */
package com.jalvono.share.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** Needs a display: .ci/run starts Xvfb; elsewhere it is skipped without one. */
class ResourceCreatorTest {

    @Test
    void generatesTheEnumLineAndBothPropertiesLines() throws Exception {
        Assumptions.assumeTrue(!GraphicsEnvironment.isHeadless() || "true".equals(System.getenv("CI")));
        // Work on the form runs on the event dispatch thread, and invokeAndWait rethrows a failed
        // assertion from there wrapped in an InvocationTargetException, so the test still fails.
        SwingUtilities.invokeAndWait(() -> {
            ResourceCreator creator = new ResourceCreator();
            try {
                creator.theKeyField.setText("Err.DiskFull");
                creator.theEngField.setText("The disk is full.");
                creator.theGerField.setText("Die Platte ist voll.");
                creator.theCodeTemplate.setText("GenMsgEnum.%1");
                // The key "Err.DiskFull" is upper-cased with its dot turned into an underscore,
                // giving ERR_DISKFULL, and that name replaces %1 in the template.
                creator.theCreateButton.doClick();

                assertEquals("ERR_DISKFULL\t(\"Err.DiskFull\"),\n", creator.theEnumArea.getText());
                assertEquals("Err.DiskFull = The disk is full.\n", creator.theEngArea.getText());
                assertEquals("Err.DiskFull = Die Platte ist voll.\n", creator.theGerArea.getText());
                assertEquals("GenMsgEnum.ERR_DISKFULL", creator.theGenCodeField.getText());
            } finally {
                // Disposing in finally closes the frame even when an assertion fails.
                creator.theFrame.dispose();
            }
        });
    }

    @Test
    void aRemovedToolLeavesTheToolBar() {
        RToolBar bar = new RToolBar();
        // addTool returns the handle that removeTool takes, and a count of zero shows that nothing
        // else was left behind.
        bar.removeTool(bar.addTool(new JButton("Save")));
        assertEquals(0, bar.getComponentCount());
    }
}
