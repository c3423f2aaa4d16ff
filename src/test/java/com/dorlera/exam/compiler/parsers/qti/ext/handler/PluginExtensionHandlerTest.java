/*
 * Compiles small sources whose single item holds a response_extension, then checks what reaches
 * the repository and what the log reports. Each test builds its source with source, compiles it in
 * a temporary folder through CompileFixture.compile, and on success opens the repository to walk
 * from the item node to its responses, page component and support file. Unknown components and bad
 * configurations are checked only by searching the compile log.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorlera.exam.compiler.CompileFixture;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.ExamStore;
import vue.exam.core.content.NodeType;

/**
 * Compiles items with a pearsonvue:response_extension, made by the stand-in exam component factory.
 */
public class PluginExtensionHandlerTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Places the configuration text inside an item that also has a web_material, so only the
     * component name and configuration differ between tests; the version attribute is always
     * "1.0".
     */
    private static String source(final String name, final String configuration)
    {
        return CompileFixture.HEADER + "<questestinterop><item ident=\"I1\"><presentation><pearsonvue:web_material source=\"http://example.com/\"/>"
            + "<pearsonvue:response_extension name=\"" + name + "\" organization=\"dorlera\" version=\"1.0\">"
            + configuration + "</pearsonvue:response_extension></presentation></item></questestinterop>\n";
    }

    @Test
    public void dragDropResponsesAndFiles() throws Exception
    {
        final File dir = this.folder.getRoot();
        // The file has to exist in the compile folder before compiling, because the
        // configuration's "file palette.png" line names it and the stored bytes are later compared
        // with these three.
        Files.write(new File(dir, "palette.png").toPath(), new byte[] {1, 2, 3});
        // Configuration lines read "response <name> <type> [choices...]" or "file <name>", and the
        // compile is expected to succeed even with a blank first and last line.
        final CompileFixture fixture = CompileFixture.compile(dir, source("dragdrop",
            "\nresponse gap1 logical_identifier red green\nresponse gap2 integer\nfile palette.png\n"));
        // The log is the assertion message, so a failed compile shows its whole log.
        assertTrue(fixture.log, fixture.completed);

        final ExamStore store = fixture.openRepository();
        try
        {
            ContentNode item = null;
            // Keeps the item node named I1. If no node matches, item stays null and the next line
            // throws NullPointerException instead of failing an assertion.
            for (final ContentNode node : store.readContent(NodeType.ITEM, true, false))
            {
                item = "I1".equals(node.getName()) ? node : item;
            }
            // Responses come back in configuration order: gap1 first, then gap2.
            final ContentNode[] responses = (ContentNode[]) item.getAttribute(AttributeKey.ITEMS);
            assertEquals(2, responses.length);
            assertEquals(NodeType.PLUGIN_RESPONSE_ITEM, responses[0].getType());
            assertEquals("gap1", responses[0].getName());
            // The lower-case type written in the configuration is stored in upper case.
            assertEquals("LOGICAL_IDENTIFIER", responses[0].getAttribute(AttributeKey.RESPONSE_TYPE));
            final ContentNode[] choices = (ContentNode[]) responses[0].getAttribute(AttributeKey.RESPONSES);
            assertEquals("red", choices[0].getAttribute(AttributeKey.VALUE));
            assertEquals("green", choices[1].getAttribute(AttributeKey.VALUE));
            // Both responses point at page component index 1, which is the component read below.
            assertEquals(1, responses[0].getAttribute(AttributeKey.INPUT_COMPONENT_INDEX));
            assertEquals("gap2", responses[1].getName());
            assertEquals("INTEGER", responses[1].getAttribute(AttributeKey.RESPONSE_TYPE));
            assertEquals(1, responses[1].getAttribute(AttributeKey.INPUT_COMPONENT_INDEX));

            final ContentNode page = (ContentNode) item.getAttribute(AttributeKey.PAGE);
            // Index 1 of the page's components is the extension's component; the source's version
            // "1.0" is expected in three-part form "1.0.0".
            final ContentNode component = ((ContentNode[]) page.getAttribute(AttributeKey.PAGE_COMPONENTS))[1];
            assertEquals("1.0.0", component.getAttribute(AttributeKey.EXAM_COMPONENT_COMPILED_VERSION));

            // The support file's content key is looked up by its file name.
            final ContentNode file = store.readContent(store.getContentKey(NodeType.SUPPORT_FILE, "palette.png"), true);
            assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) file.getAttribute(AttributeKey.FILE_DATA));
        }
        finally
        {
            store.close();
        }
    }

    @Test
    public void unknownComponentAndBadConfiguration() throws Exception
    {
        // Only the log message is asserted, not the completed flag. The requested version "1.0"
        // appears in the message as "1.0.0".
        final CompileFixture unknown = CompileFixture.compile(this.folder.newFolder(), source("spinner", "response r string"));
        assertTrue(unknown.log, unknown.log.contains(
            "Could not locate implementation for exam component [name: spinner, organization: dorlera, version: 1.0.0]"));

        // The component is known but the response type is not; the message names the component,
        // the response and the bad type.
        final CompileFixture bad = CompileFixture.compile(this.folder.newFolder(), source("dragdrop", "response r colour"));
        assertTrue(bad.log, bad.log.contains("Exam component 'dragdrop' configuration error: response r has unknown type colour"));
    }
}
