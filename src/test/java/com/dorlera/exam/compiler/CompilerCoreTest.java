/*
 * Each test writes small QTI sources through CompileFixture, runs a whole compile and checks the
 * outcome through the listener flags, the compile log or the repository written. Helpers wrap a
 * body in the shared header and root element, and read back a section's children in stored order.
 * Resolution across sources and the stored metadata are checked on a successful compile;
 * unresolved and circular references, a duplicate identity under an error limit, malformed XML and
 * a stop from another thread are checked on failing ones. One test adds a fatal to finished
 * results directly.
 */
package com.dorlera.exam.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vue.exam.core.content.ContentNode;
import vue.exam.core.content.ExamStore;
import vue.exam.core.content.ItemCrossReference;
import vue.exam.core.content.MetadataRecord;
import vue.exam.core.content.MetadataType;
import vue.exam.core.content.NodeType;

/**
 * The compiler core as a user meets it: references across sources, identities, the error limit,
 * syntax errors, stopping a compile and the project's metadata in the repository.
 */
public class CompilerCoreTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String source(final String body)
    {
        return CompileFixture.HEADER + "<questestinterop>\n" + body + "</questestinterop>\n";
    }

    @Test
    public void referenceToALaterSourceIsResolvedAndMetadataIsStored() throws Exception
    {
        // Section A refers to B and C, which are defined only in the second file, so those
        // references can resolve only once source1 has been parsed.
        final CompilerProjectExchangeFile project = CompileFixture.project(folder.getRoot(),
            source("<section ident=\"A\">\n<sectionref linkrefid=\"B\"/>\n<item ident=\"I1\"/>\n<sectionref linkrefid=\"C\"/>\n</section>\n"),
            source("<section ident=\"B\"><item ident=\"I2\"/></section>\n<section ident=\"C\"><item ident=\"I3\"/></section>\n"
                // A reference to content defined inside the referring section.
                + "<section ident=\"SA\"><itemref linkrefid=\"I4\"/><section ident=\"SB\"><item ident=\"I4\"/></section></section>\n"));
        // A custom record; the check below finds it in the repository as CUSTOM, next to the
        // records the compiler adds itself.
        project.addMetadata("Author", "Examiner");

        final CompileFixture fixture = CompileFixture.run(project);

        assertTrue(fixture.log, fixture.completed);
        final ExamStore store = fixture.openRepository();
        try
        {
            // Each resolved reference takes the place where it was declared.
            assertEquals("[B, I1, C]", childNames(store, "A"));
            // SA's reference to I4 comes before SB, the section that defines I4, so the resolved
            // reference is listed first and SB second.
            assertEquals("[I4, SB]", childNames(store, "SA"));
            assertTrue(store.readMetadata().contains(new MetadataRecord("Author", MetadataType.CUSTOM, "Examiner")));
            // Records are keyed by type, so for a repeated type the last record read wins; that is
            // why the SOURCE check can expect source1.xml, the last source.
            final Map<MetadataType, MetadataRecord> records = new HashMap<MetadataType, MetadataRecord>();
            for (final MetadataRecord record : store.readMetadata())
            {
                records.put(record.getType(), record);
            }
            assertTrue(records.get(MetadataType.SOURCE).getName().endsWith("source1.xml"));
            assertNotNull(records.get(MetadataType.COMPILE_DATE).getValue("Date"));
            assertNotNull(records.get(MetadataType.COMPILER_VERSION).getValue("Version"));
            assertTrue(records.get(MetadataType.STORE).getValue("ItemXREF") instanceof ItemCrossReference);
        }
        finally
        {
            store.close();
        }
    }

    private static String childNames(final ExamStore store, final String section) throws Exception
    {
        final List<String> children = new ArrayList<String>();
        // The section is looked up by type and identity, and the names are collected in the order
        // the store returns the children, the order the assertions compare.
        for (final ContentNode child : store.readContent(store.getContentKey(NodeType.SECTION, section), false).getChildren())
        {
            children.add(child.getContentName());
        }
        return children.toString();
    }

    @Test
    public void referenceToNothingFailsTheCompile() throws Exception
    {
        final CompileFixture fixture = CompileFixture.compile(folder.getRoot(),
            source("<section ident=\"A\">\n<sectionref linkrefid=\"NOWHERE\"/>\n</section>\n"));

        assertTrue(fixture.errored);
        // NOWHERE is defined in no source, so the reference is still open once every source is
        // parsed and is reported with the section that made it.
        assertTrue(fixture.log, fixture.log.contains("ERROR - Unresolved forward references : [Section 'NOWHERE' referred to by 'A' [file: "));
        assertTrue(fixture.log, fixture.log.contains("source0.xml line: 5"));
    }

    @Test
    public void sectionsReferringToEachOtherAreACircularReference() throws Exception
    {
        // A refers to B and B back to A across two files; both identities exist, so the failure
        // comes from the cycle and is reported against A.
        final CompileFixture fixture = CompileFixture.compile(folder.getRoot(),
            source("<section ident=\"A\"><sectionref linkrefid=\"B\"/></section>\n"),
            source("<section ident=\"B\"><sectionref linkrefid=\"A\"/></section>\n"));

        assertTrue(fixture.errored);
        assertTrue(fixture.log, fixture.log.contains("ERROR - Found circular reference for 'A' (first defined in "));
    }

    @Test
    public void duplicateIdentityIsReportedAndTheErrorLimitEndsTheCompile() throws Exception
    {
        final CompilerProjectExchangeFile project = CompileFixture.project(folder.getRoot(),
            source("<section ident=\"S\"><item ident=\"I1\"/></section>\n<section ident=\"S\"><item ident=\"I2\"/></section>\n"),
            source("<section ident=\"T\"><item ident=\"I3\"/></section>\n"));
        // With a limit of 1 the duplicate S in source0 is enough to end the compile, which is why
        // source1.xml never shows up in the log.
        project.setErrorLimit(1);

        final CompileFixture fixture = CompileFixture.run(project);

        assertTrue(fixture.errored);
        assertTrue(fixture.log, fixture.log.contains("ERROR - Duplicate identity 'S' (first defined in "));
        assertTrue(fixture.log, fixture.log.contains("Reached or exceeded the specified error limit"));
        assertFalse(fixture.log, fixture.log.contains("source1.xml"));
    }

    @Test
    public void malformedSourceIsLoggedAtTheSyntaxErrorLevel() throws Exception
    {
        // The item element is never closed, so the XML is not well formed.
        final CompileFixture fixture = CompileFixture.compile(folder.getRoot(),
            source("<section ident=\"A\"><item ident=\"I1\"></section>\n"));

        assertTrue(fixture.errored);
        assertTrue(fixture.log, fixture.log.contains("SYNTAX - "));
        assertTrue(fixture.log, fixture.log.contains("SYNTAX - Compile Failed"));
        // Follow-on errors of the malformed source stay out of the log.
        assertFalse(fixture.log, fixture.log.contains("ERROR - "));
        // A compile that fails at the syntax level leaves no repository file behind.
        assertFalse(fixture.project.getRepositoryFile().exists());
    }

    @Test
    public void fatalWithoutAMessageIsReportedUnderItsClassName() throws Exception
    {
        // A valid project is compiled first and the handler is registered only afterwards, so the
        // handler hears just the fatal added below.
        final CompileResults results = new QTICompiler().fromCompilerProject(CompileFixture.project(folder.getRoot(),
            source("<section ident=\"A\"><item ident=\"I1\"/></section>\n"))).compile();
        final List<String> heard = new ArrayList<String>();
        results.addMessageHandler(message -> heard.add(message.getType() + " " + message.getMessage()));

        // The exception has no message, so the reported text falls back to its simple class name,
        // and it counts as the one error in the error sum.
        results.addFatal(new NullPointerException());

        assertEquals("[FATAL NullPointerException]", heard.toString());
        assertEquals(1, results.getErrorSum());
    }

    @Test
    public void stopFromAnotherThreadEndsTheCompileBeforeTheNextSource() throws Exception
    {
        final CompilerProjectExchangeFile project = CompileFixture.project(folder.getRoot(),
            source("<section ident=\"A\"><item ident=\"I1\"/></section>\n"),
            source("<section ident=\"B\"><item ident=\"I2\"/></section>\n"));
        final Compiler compiler = new Compiler();
        final List<String> heard = new ArrayList<String>();
        // The listener runs during the compile; on the first message naming source0.xml it calls
        // stop from a second thread and joins that thread, so the stop has happened before the
        // compile moves on to source1.
        compiler.addListener(event -> {
            heard.add(event.getLevel() + " - " + event.getRenderedMessage());
            if (event.getRenderedMessage().contains("source0.xml"))
            {
                final Thread stopper = new Thread(compiler::stop);
                stopper.start();
                try
                {
                    stopper.join();
                }
                catch (final InterruptedException ex)
                {
                    throw new IllegalStateException(ex);
                }
            }
        });

        compiler.run(project, false);

        final String log = String.join("\n", heard);
        assertFalse(log, log.contains("source1.xml"));
        assertTrue(log, log.contains("ERROR - Compile Interrupted by user input."));
        // An interrupted compile leaves no repository file.
        assertFalse(project.getRepositoryFile().exists());
    }
}
