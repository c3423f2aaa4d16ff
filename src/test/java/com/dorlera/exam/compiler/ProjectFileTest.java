/*
 * Round-trips CompilerProjectExchangeFile through a saved .cpf and checks how openProject reports
 * problems in hand-written files. openProject returns a list of ProjectFault, which the helpers
 * flatten to "isError message" strings so tests compare plain text, while metadata is compared by
 * name and subtype only. Where a test needs a particular layout, such as a Fields line or bad
 * records, it writes the file text itself.
 */
package com.dorlera.exam.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dorlera.core.project.ProjectFault;

import vue.exam.core.content.MetadataRecord;

/**
 * Saving and opening a compiler project file through CompilerProjectExchangeFile.
 */
public class ProjectFileTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(File file, String text) throws IOException
    {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static List<String> describe(List<ProjectFault> faults)
    {
        List<String> result = new ArrayList<String>();
        for (ProjectFault fault : faults)
            result.add(fault.isError() + " " + fault.getMessage());
        return result;
    }

    private static List<String> describeMetadata(List<MetadataRecord> records)
    {
        List<String> result = new ArrayList<String>();
        for (MetadataRecord record : records)
            result.add(record.getName() + "=" + record.getSubtype());
        return result;
    }

    @Test
    public void savedProjectOpensWithTheSameContent() throws Exception
    {
        File source = write(new File(folder.newFolder("src"), "a.xml"), "<a/>");
        File second = write(folder.newFile("b.xml"), "<b/>");
        // The file name holds a comma and quotes; the round trip below must open without faults
        // despite them.
        File bank = write(folder.newFile("bank, \"old\".rep"), "");
        UUID guid = UUID.randomUUID();

        CompilerProjectExchangeFile project = new CompilerProjectExchangeFile();
        project.addSource(source);
        project.addSource(second);
        // The value contains a comma, but the metadata check below compares only names and
        // subtypes, not values.
        project.addMetadata("Owner", "Exam team, 2024");
        project.addMetadata("Form", "B");
        project.addExternalRepository(bank);
        project.setArchiveEnabled(true);
        project.setAccessibilityValidationEnabled(false);
        project.setErrorLimit(3);
        project.setWebValidationEnabled(true);
        project.setPublishedGUID(guid);
        project.setPublishedExamName("Algebra");
        project.setRepositoryType(RepositoryType.WEB);
        File file = new File(folder.getRoot(), "test.cpf");
        project.saveProject(file);
        // The first project is closed before the file is opened again, yet its getters are still
        // read for the comparisons below.
        project.close();

        CompilerProjectExchangeFile opened = new CompilerProjectExchangeFile(file);
        // An empty list means the saved file opened without even a warning.
        assertEquals(Collections.emptyList(), describe(opened.openProject()));
        assertEquals(Arrays.asList(source, second), Arrays.asList(opened.getSourceFiles().get(0).getFile(),
                                                                  opened.getSourceFiles().get(1).getFile()));
        assertEquals(describeMetadata(project.getMetadata()), describeMetadata(opened.getMetadata()));
        assertEquals(project.getSearches(), opened.getSearches());
        assertEquals(project.getRepositoryFile(), opened.getRepositoryFile());
        assertTrue(opened.isArchiveEnabled());
        assertEquals(3, opened.getErrorLimit());
        assertTrue(opened.isWebValidationEnabled());
        assertFalse(opened.isAccessibilityValidationEnabled());
        assertEquals(guid, opened.getPublishedGUID());
        assertEquals("Algebra", opened.getPublishedExamName());
        assertEquals(RepositoryType.WEB, opened.getRepositoryType());
        opened.close();
    }

    @Test
    public void sourceLanguageIsKeptBySave() throws Exception
    {
        write(folder.newFile("a.xml"), "<a/>");
        // A minimal hand-written project: the signature line, then a SourceFiles section whose
        // Fields line names the columns of each numbered record, here a name and a language.
        File file = write(folder.newFile("test.cpf"), "comp-projectfile 1\n"
                          + "[SourceFiles]\nnFiles=1\nFields=name,language\n1=a.xml,XQTI\n");
        CompilerProjectExchangeFile project = new CompilerProjectExchangeFile(file);
        assertEquals(Collections.emptyList(), describe(project.openProject()));
        // Saving over the file it was opened from must write the language column back, which the
        // second open checks.
        project.saveProject(file);
        project.close();

        CompilerProjectExchangeFile opened = new CompilerProjectExchangeFile(file);
        assertEquals(Collections.emptyList(), describe(opened.openProject()));
        assertEquals("XQTI", opened.getSourceFiles().get(0).getLanguage());
        opened.close();
    }

    @Test
    public void fileWithAnotherSignatureGivesOneError() throws Exception
    {
        // Only the first line differs from a valid project, and that alone yields exactly one
        // fault, an error.
        File file = write(folder.newFile("test.cpf"), "some-other-file 1\n\n[SourceFiles]\nnFiles=0\n");

        List<ProjectFault> faults = new CompilerProjectExchangeFile(file).openProject();

        assertEquals(describe(faults).toString(), 1, faults.size());
        assertTrue(faults.get(0).isError());
    }

    @Test
    public void badRecordsAreReportedAndOnlyDuplicatesAreErrors() throws Exception
    {
        write(folder.newFile("a.xml"), "<a/>");
        // Options holds an unknown field, an error limit that is not a number and a GUID that does
        // not parse; the Metadata names differ only by case. The expected faults show the three
        // Options problems as warnings and the case-insensitive duplicate as the only error.
        File file = write(folder.newFile("test.cpf"), "comp-projectfile 1\n"
                          + "[Options]\nColour=blue\nErrorLimit=many\nPublishedGUID=not-a-guid\n"
                          + "[Metadata]\nOwner=a\nowner=b\n"
                          + "[SourceFiles]\nnFiles=1\nFields=name\n1=a.xml\n");

        CompilerProjectExchangeFile project = new CompilerProjectExchangeFile(file);
        List<String> faults = describe(project.openProject());

        assertEquals(faults.toString(), 4, faults.size());
        assertTrue(faults.toString(), faults.contains("false The following field in the 'Options' section is unrecognized: Colour."));
        assertTrue(faults.toString(), faults.contains("false The error limit record in the 'Options' section is invalid."));
        assertTrue(faults.toString(), faults.stream().anyMatch(f -> f.startsWith("false The published GUID record")));
        assertTrue(faults.toString(), faults.contains("true The record named owner in the [Metadata] section is defined more than once."));
        // The faults do not stop the source list from loading: its one record is still read.
        assertEquals(1, project.getSourceFiles().size());
        project.close();
    }
}
