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
            assertTrue(description + " in:\n" + fixture.log, fixture.log.contains(description));
        }
    }

    @Test
    public void exampleCompilesWithoutFault() throws Exception
    {
        final String source = new String(Files.readAllBytes(new File("example/example.xml").toPath()),
            StandardCharsets.UTF_8);
        final CompileFixture fixture = CompileFixture.compile(folder.getRoot(), source);
        assertTrue(fixture.log, fixture.completed);
        assertFalse(fixture.errored);
        assertTrue(fixture.log.contains("Performing post compile validations..."));
    }

    @Test
    public void evaluationOutcomeVariablesAliasesAndPassingCondition() throws Exception
    {
        assertFails(compile("<assessment ident=\"A1\"><outcomes_processing scoremodel=\"PassFail\"><outcomes>"
            + "<decvar varname=\"V1\" alias=\"Total\"/><decvar varname=\"V2\" alias=\"total\"/><decvar varname=\"v1\"/>"
            + "</outcomes></outcomes_processing><section ident=\"S1\"><item ident=\"I1\"/></section></assessment>"),
            "Alias 'total' on variable 'V2' for node 'A1' is invalid",
            "Outcome variable 'v1' of node 'A1' is declared more than once",
            "The PassFail evaluation of 'A1' has no passing condition");
    }

    @Test
    public void itemReferencedTwiceInOneAssessment() throws Exception
    {
        assertFails(compile("<objectbank ident=\"B1\"><item ident=\"I1\"/></objectbank>"
            + "<assessment ident=\"A1\"><section ident=\"S1\"><itemref linkrefid=\"I1\"/><itemref linkrefid=\"I1\"/>"
            + "</section></assessment>"),
            "Item 'I1' is referenced more than once in 'A1'.");
    }

    @Test
    public void loftSettingsWithoutConstraint() throws Exception
    {
        assertFails(compile("<assessment ident=\"A1\"><section ident=\"S1\"><selection_ordering>"
            + "<pearsonvue:loft></pearsonvue:loft></selection_ordering><item ident=\"I1\"/></section></assessment>"),
            "The LOFT settings of 'S1' name no constraint");
    }

    @Test
    public void pluginMultipleChoiceResponseWithOneChoice() throws Exception
    {
        final CompileFixture fixture = compile("<assessment ident=\"A1\"><section ident=\"S1\"><item ident=\"I1\">"
            + "<presentation><pearsonvue:response_extension name=\"dragdrop\">response gap1 logical_identifier red red"
            + "</pearsonvue:response_extension></presentation></item></section></assessment>");
        assertFails(fixture, "Multiple-choice response 'gap1' offers 1 different choice(s)");
        // The response's page component is found, so only the choices are at fault.
        assertFalse(fixture.log.contains("Input variable"));
    }
}
