package vue.exam.core.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dorlera.exam.compiler.CompileFixture;
import com.dorlera.exam.compiler.CompilerProjectExchangeFile;

/**
 * The content model stand-in through a compile: the repository file it leaves, read back, and the
 * backend's check of attribute value types.
 */
public class RepositoryExamStoreTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void compiledRepositoryReadsBack() throws Exception
    {
        final CompilerProjectExchangeFile project = CompileFixture.project(folder.getRoot(), CompileFixture.HEADER
            + "<questestinterop>\n"
            + "  <assessment ident=\"A1\">\n"
            + "    <section ident=\"S1\">\n"
            + "      <selection_ordering><selection><selection_number>2</selection_number></selection>"
            + "<order order_type=\"Random\"/></selection_ordering>\n"
            + "      <item ident=\"I1\"/>\n"
            + "      <item ident=\"I2\"/>\n"
            + "    </section>\n"
            + "  </assessment>\n"
            + "</questestinterop>\n");
        project.addMetadata("Client", "Acme");
        final CompileFixture fixture = CompileFixture.run(project);
        assertTrue(fixture.log, fixture.completed);

        final ExamStore store = fixture.openRepository();
        final List<ContentNode> assessments = store.readContent(NodeType.ASSESSMENT, false, false);
        assertEquals(1, assessments.size());
        final ContentNode section = resolve(store, assessments.get(0).getChildren().get(0));
        assertEquals("S1", section.getName());
        assertEquals(2, section.childCount());
        assertEquals("I2", resolve(store, section.getChildren().get(1)).getName());

        final ContentNode selection = (ContentNode) section.getAttribute(AttributeKey.SELECTION);
        assertEquals(2, selection.getAttribute(AttributeKey.SELECTION_NUMBER));
        assertEquals("Random", selection.getAttribute(AttributeKey.ORDERING_TYPE));

        final Map<MetadataType, MetadataRecord> records = new HashMap<MetadataType, MetadataRecord>();
        for (final MetadataRecord record : store.readMetadata())
        {
            records.put(record.getType(), record);
        }
        assertTrue(records.get(MetadataType.SOURCE).getName().endsWith("source0.xml"));
        assertNotNull(records.get(MetadataType.COMPILE_DATE).getValue("Date"));
        assertNotNull(records.get(MetadataType.COMPILER_VERSION).getValue("Version"));
        assertEquals("Acme", records.get(MetadataType.CUSTOM).getSubtype());
        assertTrue(records.get(MetadataType.STORE).getValue("ItemXREF") instanceof ItemCrossReference);
        store.close();
    }

    private static ContentNode resolve(final ExamStore store, final ContentNode node) throws ExamStoreException
    {
        return NodeType.REFERENCE.equals(node.getType()) ? store.readContent(node.getContentKey(), false) : node;
    }
}
