/*
 * Tests the QTI parsing path end to end: each test writes sources through CompileFixture, compiles
 * them and then reads nodes back from the repository by type and name, or searches the compile
 * log. The helpers find a node among all stored nodes of a type and list a node's children by
 * content name, so assertions compare plain strings and lists. Cases cover forward references with
 * selection and ordering, outcomes processing, web material white lists, the checks added by web
 * validation, and which DTD a source is validated against, including one run of the command-line
 * entry point in a child process.
 */
package com.dorlera.exam.compiler.parsers.qti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorlera.exam.compiler.CompileFixture;
import com.dorlera.exam.compiler.CompilerProjectExchangeFile;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.EvaluationEngineType;
import vue.exam.core.content.ExamStore;
import vue.exam.core.content.NodeType;

/**
 * Compiles QTI sources through the compiler, which parses them with QTIParser and its Spring-wired
 * handlers, and reads what the repository and the compile log hold.
 */
public class QTIParserTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String source(final String body)
    {
        // A newline is added after the body, so a body need not end in one.
        return CompileFixture.HEADER + "<questestinterop>\n" + body + "\n</questestinterop>\n";
    }

    private static ContentNode read(final ExamStore store, final NodeType type, final String name) throws Exception
    {
        // Every stored node of the type is scanned; the first with the given name is returned, and
        // if none matches the test fails naming the type and name.
        for (final ContentNode node : store.readContent(type, true, false))
        {
            if (name.equals(node.getName()))
            {
                return node;
            }
        }
        throw new AssertionError("no " + type + " " + name);
    }

    private static List<String> childNames(final ContentNode node)
    {
        final List<String> names = new ArrayList<String>();
        for (final ContentNode child : node.getChildren())
        {
            names.add(child.getContentName());
        }
        return names;
    }

    @Test
    public void sectionsItemsAndSelectionOrdering() throws Exception
    {
        // The sectionref and the itemref name content that comes later in the document.
        final CompileFixture fixture = CompileFixture.compile(this.folder.getRoot(), source(
                "<assessment ident=\"A1\"><sectionref linkrefid=\"S1\"/></assessment>\n"
                + "<section ident=\"S1\"><selection_ordering>"
                + "<selection><selection_number>2</selection_number></selection><order order_type=\"Random\"/>"
                + "</selection_ordering><item ident=\"I1\"/><itemref linkrefid=\"I2\"/></section>\n"
                + "<item ident=\"I2\"/>"));
        // The log is the assertion message, so a failed compile shows its messages.
        assertTrue(fixture.log, fixture.completed);

        final ExamStore store = fixture.openRepository();
        try
        {
            assertEquals(Arrays.asList("S1"), childNames(read(store, NodeType.ASSESSMENT, "A1")));
            final ContentNode section = read(store, NodeType.SECTION, "S1");
            assertEquals(Arrays.asList("I1", "I2"), childNames(section));
            // The selection is stored as a node-valued attribute of the section rather than as a
            // child, so it is absent from childNames; selection_number comes back as the int 2 and
            // the order type as the text Random.
            final ContentNode selection = (ContentNode) section.getAttribute(AttributeKey.SELECTION);
            assertEquals(2, selection.getAttribute(AttributeKey.SELECTION_NUMBER));
            assertEquals("Random", selection.getAttribute(AttributeKey.ORDERING_TYPE));
        }
        finally
        {
            store.close();
        }
    }

    @Test
    public void outcomesProcessing() throws Exception
    {
        // Each compile gets a fresh folder, since the fixture always writes source0.xml and
        // test.cpf and the second compile below would otherwise overwrite the first.
        final CompileFixture fixture = CompileFixture.compile(this.folder.newFolder(), source(
                "<section ident=\"S1\"><outcomes_processing scoremodel=\"SumOfScores\">"
                + "<outcomes><decvar varname=\"SCORE\" vartype=\"Integer\" alias=\"Total\"/></outcomes>"
                + "<processing_parameter pname=\"mapping_scale\">Nominal</processing_parameter>"
                + "</outcomes_processing><item ident=\"I1\"/></section>"));
        assertTrue(fixture.log, fixture.completed);

        final ExamStore store = fixture.openRepository();
        try
        {
            // EVALUATOR holds an array of nodes; the one outcomes_processing element gives one
            // entry.
            final ContentNode[] evaluators = (ContentNode[]) read(store, NodeType.SECTION, "S1")
                    .getAttribute(AttributeKey.EVALUATOR);
            assertEquals(1, evaluators.length);
            final ContentNode evaluation = evaluators[0];
            assertEquals(EvaluationEngineType.SUM_OF_SCORES, evaluation.getAttribute(AttributeKey.EVALUATION_ENGINE));
            // The decvar becomes an OUTCOME_VARIABLE node whose varname, vartype and alias land in
            // the three attributes checked below.
            final ContentNode variable = ((ContentNode[]) evaluation.getAttribute(AttributeKey.OUTCOME_VARIABLES))[0];
            assertEquals(NodeType.OUTCOME_VARIABLE, variable.getType());
            assertEquals("SCORE", variable.getAttribute(AttributeKey.VARIABLE_NAME));
            assertEquals("Integer", variable.getAttribute(AttributeKey.VARIABLE_TYPE));
            assertEquals("Total", variable.getAttribute(AttributeKey.VARIABLE_ALIAS));
            // The pname chooses the attribute key, so the text of the mapping_scale parameter
            // lands in MAPPING_SCALE of a separate parameters node.
            final ContentNode parameters = (ContentNode) evaluation.getAttribute(AttributeKey.EVALUATION_PARAMETERS);
            assertEquals("Nominal", parameters.getAttribute(AttributeKey.MAPPING_SCALE));
        }
        finally
        {
            store.close();
        }

        // Bogus is not a known score model, and the decvar has no attributes at all.
        final CompileFixture unknown = CompileFixture.compile(this.folder.newFolder(), source(
                "<section ident=\"S1\"><outcomes_processing scoremodel=\"Bogus\">"
                + "<outcomes><decvar/></outcomes></outcomes_processing></section>"));
        assertTrue(unknown.log, unknown.log.contains(
                "'Bogus' is not a valid value for the 'ScoreModel' attribute, using a value of 'taken'"));
        assertTrue(unknown.log, unknown.log.contains("Encountered 0 warnings and 1 error."));
    }

    @Test
    public void webMaterialWhiteList() throws Exception
    {
        // The %s slot lets the same item take an extra white list entry; the first compile fills
        // it with nothing.
        final String item = "<item ident=\"I1\"><presentation><pearsonvue:web_material source=\"http://example.com/\">"
                + "<pearsonvue:white_list><pearsonvue:white_list_entry>http://example.com/*</pearsonvue:white_list_entry>%s"
                + "</pearsonvue:white_list></pearsonvue:web_material></presentation></item>";
        final CompileFixture fixture = CompileFixture.compile(this.folder.newFolder(), source(String.format(item, "")));
        assertTrue(fixture.log, fixture.completed);

        final ExamStore store = fixture.openRepository();
        try
        {
            final ContentNode page = (ContentNode) read(store, NodeType.ITEM, "I1").getAttribute(AttributeKey.PAGE);
            final ContentNode webMaterial = ((ContentNode[]) page.getAttribute(AttributeKey.PAGE_COMPONENTS))[0];
            assertEquals(NodeType.WEB_MATERIAL, webMaterial.getType());
            // The entries are stored as a list of the entry texts.
            assertEquals(Arrays.asList("http://example.com/*"), webMaterial.getAttribute(AttributeKey.WHITE_LIST_ENTRIES));
        }
        finally
        {
            store.close();
        }

        // A lone * entry is rejected with its own message in the log.
        final CompileFixture star = CompileFixture.compile(this.folder.newFolder(), source(
                String.format(item, "<pearsonvue:white_list_entry>*</pearsonvue:white_list_entry>")));
        assertTrue(star.log, star.log.contains("\"*\" is not a valid white list entry."));
    }

    @Test
    public void webValidityChecksWithWebValidationEnabled() throws Exception
    {
        // One source gathers what the web check rejects: an unknown score model, the Ordinal
        // mapping scale, a response extension named other, and an ordering element the web DTD
        // does not declare.
        final CompilerProjectExchangeFile project = CompileFixture.project(this.folder.getRoot(), source(
                "<section ident=\"S1\"><outcomes_processing scoremodel=\"Foo\"><outcomes><decvar/></outcomes>"
                + "<processing_parameter pname=\"mapping_scale\">Ordinal</processing_parameter></outcomes_processing>"
                + "<item ident=\"I1\"><presentation><pearsonvue:response_extension name=\"other\" organization=\"dorlera\""
                + " version=\"1.0.0\">x</pearsonvue:response_extension></presentation></item></section>\n"
                // The web DTD has no LOFT ordering; its syntax error comes last, as it hides later errors.
                + "<section ident=\"S2\"><selection_ordering><pearsonvue:loft/></selection_ordering></section>"));
        // Web validation has to be switched on in the project before it is run.
        project.setWebValidationEnabled(true);
        final String log = CompileFixture.run(project).log;

        assertTrue(log, log.contains("Web Validity Check - scoremodel does not match"));
        assertTrue(log, log.contains("Web Validity Check - mapping_scale does not match"));
        // The message lists the allowed response extensions, here dragdrop alone.
        assertTrue(log, log.contains(
                "Web Validity Check - response_extension does not match allowed response extensions: (dragdrop)"));
        assertTrue(log, log.contains("Element type \"pearsonvue:loft\" must be declared."));

        // The element keeps its name after the handler has taken it, so the web check passes dragdrop.
        final CompilerProjectExchangeFile dragdrop = CompileFixture.project(this.folder.newFolder(), source(
                "<item ident=\"I1\"><presentation><pearsonvue:response_extension name=\"dragdrop\" organization=\"dorlera\""
                + " version=\"1.0.0\">response g string</pearsonvue:response_extension></presentation></item>"));
        dragdrop.setWebValidationEnabled(true);
        final CompileFixture fixture = CompileFixture.run(dragdrop);
        assertTrue(fixture.log, fixture.completed);
        final ExamStore store = fixture.openRepository();
        try
        {
            final ContentNode page = (ContentNode) read(store, NodeType.ITEM, "I1").getAttribute(AttributeKey.PAGE);
            final ContentNode component = ((ContentNode[]) page.getAttribute(AttributeKey.PAGE_COMPONENTS))[0];
            // The extension's name attribute is carried into the page component as
            // EXAM_COMPONENT_NAME.
            assertEquals("dragdrop", component.getAttribute(AttributeKey.EXAM_COMPONENT_NAME));
        }
        finally
        {
            store.close();
        }
    }

    @Test
    public void dtdChoiceAndUndeclaredElement() throws Exception
    {
        // The class-path DTD declares no "bogus" element.
        final CompileFixture fixture = CompileFixture.compile(this.folder.newFolder(), source(
                "<section ident=\"S1\"><bogus/></section>"));
        assertTrue(fixture.log, fixture.log.contains("SYNTAX - Element type \"bogus\" must be declared."));
        // A syntax error means the completion callback never fires.
        assertFalse(fixture.completed);

        // With COMPILER_HOME set the DTD comes from its lib folder: there, one without item.
        final File home = this.folder.newFolder();
        // The child process looks the DTD up under COMPILER_HOME at lib followed by the same
        // package path as the class-path copy.
        final File dtdFolder = new File(home, "lib/com/vue/exam/compiler/parsers");
        assertTrue(dtdFolder.mkdirs());
        // The class-path DTD is copied with the item declaration removed, so a source that uses
        // item tells the two DTDs apart.
        try (InputStream in = getClass().getResourceAsStream("/com/vue/exam/compiler/parsers/pearsonvue_full.dtd"))
        {
            final String dtd = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Files.write(new File(dtdFolder, "pearsonvue_full.dtd").toPath(),
                    dtd.replace("<!ELEMENT item (presentation?)>", "").getBytes(StandardCharsets.UTF_8));
        }
        final File dir = this.folder.newFolder();
        // The project file is only written here; the child process compiles it.
        CompileFixture.project(dir, source("<item ident=\"I1\"/>"));
        final File output = new File(dir, "output.txt");
        // The child runs Main with this JVM and class path, so it sees the same classes and
        // resources, while its environment adds COMPILER_HOME.
        final ProcessBuilder builder = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "com.dorlera.exam.compiler.Main", new File(dir, "test.cpf").getPath());
        builder.environment().put("COMPILER_HOME", home.getPath());
        // Standard error is merged into standard output in one file, read once the process has
        // ended.
        builder.redirectErrorStream(true).redirectOutput(output);
        // A nonzero exit code shows that the command-line compile failed.
        assertTrue(builder.start().waitFor() != 0);
        final String log = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("Element type \"item\" must be declared."));
    }
}
