/*
 * Compiles a section whose selection_ordering holds a loft element with one constraint, then
 * checks the log and the stored section. compile places the constraint in section S1 beside item
 * I1. The good case reads the settings from section to selection to order parameters. The bad case
 * checks only the log and the completed and errored flags.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorlera.exam.compiler.CompileFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.ExamStore;
import vue.exam.core.content.NodeType;

/**
 * Compiles sections with a pearsonvue:loft element, checked by the stand-in LOFT engine.
 */
public class LOFTHandlerTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call compiles in a new subfolder, so separate compiles never share an output folder.
     */
    private CompileFixture compile(final String constraint) throws Exception
    {
        return CompileFixture.compile(this.folder.newFolder(), CompileFixture.HEADER
            + "<questestinterop><section ident=\"S1\"><selection_ordering><pearsonvue:loft>" + constraint
            + "</pearsonvue:loft></selection_ordering><item ident=\"I1\"/></section></questestinterop>\n");
    }

    @Test
    public void wellFormedConstraints() throws Exception
    {
        final CompileFixture fixture = compile("<pearsonvue:constraint name=\"algebra\" min=\"2\" max=\"5\"/>");
        assertTrue(fixture.log, fixture.completed);
        // The info line restates min and max as the range "2 to 5".
        assertTrue(fixture.log, fixture.log.contains(
            "Info from parsing LOFT XML: constraint 'algebra': a form takes 2 to 5 items of this content area"));

        final ExamStore store = fixture.openRepository();
        try
        {
            final ContentNode section = store.readContent(store.getContentKey(NodeType.SECTION, "S1"), true);
            final ContentNode selection = (ContentNode) section.getAttribute(AttributeKey.SELECTION);
            final ContentNode loft = (ContentNode) selection.getAttribute(AttributeKey.ORDER_PARAMETERS);
            // The settings' string form is expected to still contain the constraint's name
            // attribute exactly as written in the source.
            assertTrue(String.valueOf(loft.getAttribute(AttributeKey.LOFT_SETTINGS)).contains("name=\"algebra\""));
        }
        finally
        {
            store.close();
        }
    }

    @Test
    public void malformedConstraint() throws Exception
    {
        // A min above max is the malformed case, and the error reports both numbers.
        final CompileFixture fixture = compile("<pearsonvue:constraint name=\"algebra\" min=\"5\" max=\"2\"/>");
        assertTrue(fixture.log, fixture.log.contains("Error in parsing LOFT XML: constraint 'algebra': min 5 is above max 2"));
        // A parse error leaves completed false and errored true.
        assertFalse(fixture.completed);
        assertTrue(fixture.errored);
    }
}
