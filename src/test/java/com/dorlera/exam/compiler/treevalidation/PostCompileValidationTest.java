/*
 * Compiles small bodies that each break post-compile rules, and asserts that the compile errored,
 * did not complete and logged the expected fault text. compile wraps a body in questestinterop
 * after the fixture header. assertFails checks both flags before searching the log for each
 * description. exampleCompilesWithoutFault instead compiles example/exam.xml and expects the
 * validations to run with no warnings or errors.
 */
package com.dorlera.exam.compiler.treevalidation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorlera.exam.compiler.CompileFixture;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The post-compile validations, each through a compile of a small source that breaks its rule.
 */
public class PostCompileValidationTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every compile uses the folder root. Each test gets its own TemporaryFolder from the rule, so
     * tests do not share output.
     */
    private CompileFixture compile(final String body) throws Exception
    {
        return CompileFixture.compile(folder.getRoot(), CompileFixture.HEADER + "<questestinterop>\n" + body
            + "\n</questestinterop>\n");
    }

    private static void assertFails(final CompileFixture fixture, final String... descriptions)
    {
        assertTrue(fixture.errored);
        assertFalse(fixture.completed);
        for (final String description : descriptions)
        {
            // A missing description fails with the full log in the message.
            assertTrue(description + " in:\n" + fixture.log, fixture.log.contains(description));
        }
    }

    @Test
    public void exampleCompilesWithoutFault() throws Exception
    {
        // The path is relative, so the test must run from the directory that holds
        // example/exam.xml.
        final String source = new String(Files.readAllBytes(new File("example/exam.xml").toPath()),
            StandardCharsets.UTF_8);
        final CompileFixture fixture = CompileFixture.compile(folder.getRoot(), source);
        assertTrue(fixture.log, fixture.completed);
        assertFalse(fixture.errored);
        // Shows that the post-compile step actually ran, not only that nothing failed.
        assertTrue(fixture.log.contains("Performing post compile validations..."));
        assertTrue(fixture.log, fixture.log.contains("Encountered 0 warnings and 0 errors."));
    }

    @Test
    public void evaluationOutcomeVariablesAliasesAndPassingCondition() throws Exception
    {
        // V1 and v1 count as one variable declared twice, and the alias total, which repeats Total
        // apart from case, is reported on V2. The PassFail model with no passing condition is a
        // third fault.
        assertFails(compile("<assessment ident=\"A1\"><outcomes_processing scoremodel=\"PassFail\"><outcomes>"
            + "<decvar varname=\"V1\" alias=\"Total\"/><decvar varname=\"V2\" alias=\"total\"/><decvar varname=\"v1\"/>"
            + "</outcomes></outcomes_processing><section ident=\"S1\"><item ident=\"I1\"/></section></assessment>"),
            "Alias 'total' on variable 'V2' for node 'A1' is invalid",
            "Outcome variable 'v1' of node 'A1' is declared more than once",
            "The PassFail evaluation of 'A1' has no passing condition");
    }

    @Test
    public void attributesOutsideTheirScope() throws Exception
    {
        // scratch_pad and window_manager are each reported as not allowed on Sum Of Scores
        // parameters.
        assertFails(compile("<assessment ident=\"A1\"><outcomes_processing scoremodel=\"SumOfScores\"><outcomes>"
            + "<decvar/></outcomes><processing_parameter pname=\"scratch_pad\">true</processing_parameter>"
            + "<processing_parameter pname=\"window_manager\">true</processing_parameter></outcomes_processing>"
            + "<section ident=\"S1\"><item ident=\"I1\"/></section></assessment>"),
            "Attribute 'scratch_pad' is not allowed on Sum Of Scores Parameters.",
            "Attribute 'window_manager' is not allowed on Sum Of Scores Parameters.");
    }

    @Test
    public void itemReferencedTwiceInOneAssessment() throws Exception
    {
        // Two itemrefs in one assessment point at the same object bank item.
        assertFails(compile("<objectbank ident=\"B1\"><item ident=\"I1\"/></objectbank>"
            + "<assessment ident=\"A1\"><section ident=\"S1\"><itemref linkrefid=\"I1\"/><itemref linkrefid=\"I1\"/>"
            + "</section></assessment>"),
            "Item 'I1' is referenced more than once in 'A1'.");
    }

    @Test
    public void loftOrderingWithNothingToDrawFrom() throws Exception
    {
        // The loft ordering's section holds no items.
        assertFails(compile("<assessment ident=\"A1\"><section ident=\"S1\"><selection_ordering>"
            + "<pearsonvue:loft></pearsonvue:loft></selection_ordering></section></assessment>"),
            "The LOFT ordering of 'S1' has nothing to draw from");
    }

    @Test
    public void pluginMultipleChoiceResponseWithOneChoice() throws Exception
    {
        // "red red" lists the same choice twice, so the response offers 1 different choice.
        final CompileFixture fixture = compile("<assessment ident=\"A1\"><section ident=\"S1\"><item ident=\"I1\">"
            + "<presentation><pearsonvue:response_extension name=\"dragdrop\" organization=\"dorlera\" version=\"1.0.0\">response gap1 logical_identifier red red"
            + "</pearsonvue:response_extension></presentation></item></section></assessment>");
        assertFails(fixture, "Multiple-choice response 'gap1' offers 1 different choice(s)");
        // The response's page component is found, so only the choices are at fault.
        assertFalse(fixture.log.contains("Input variable"));
    }
}
