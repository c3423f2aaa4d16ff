/*
 * All three tests compile the same source of two assessments, each holding one section with one
 * item, and look at what a compile leaves besides the content: the messages a listener hears
 * compared with the compile.log file, the Archive folders written when a second compile runs with
 * archiving on, and the accommodations map the project holds afterwards.
 */
package com.dorlera.exam.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dorlera.util.FileUtil;

/**
 * What a compile does with its project: the log it hands to listeners, the archive of the
 * previous output and the accommodations of the compiled assessments.
 */
public class CompilerProjectTest
{
    private static final String SOURCE = CompileFixture.HEADER
        + "<questestinterop>\n"
        + "  <assessment ident=\"A1\" title=\"First\">\n"
        + "    <section ident=\"S1\"><item ident=\"I1\"/></section>\n"
        + "  </assessment>\n"
        + "  <assessment ident=\"A2\" title=\"Second\">\n"
        + "    <section ident=\"S2\"><item ident=\"I2\"/></section>\n"
        + "  </assessment>\n"
        + "</questestinterop>\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void compileLogReachesTheListenerAndTheLogFile() throws Exception
    {
        CompilerProjectExchangeFile project = CompileFixture.project(folder.getRoot(), SOURCE);
        List<String> heard = new ArrayList<String>();
        Compiler compiler = new Compiler();
        // Each event is rendered as "LEVEL - message", the form the log file uses, so the two can
        // be compared line for line.
        compiler.addListener(event -> heard.add(event.getLevel() + " - " + event.getRenderedMessage()));

        compiler.run(project, false);

        assertTrue(heard.toString(), heard.get(heard.size() - 1).startsWith("INFO - Compile Successful"));
        File logFile = new File(project.getRootDirectory(),
                                FileUtil.substituteExtension(project.getRepositoryFile(), "compile.log").getName());
        String logged = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
        // The file must hold exactly the heard lines in the same order, each ended by the platform
        // line separator, with nothing before or after.
        assertEquals(String.join(System.lineSeparator(), heard) + System.lineSeparator(), logged);
    }

    @Test
    public void secondCompileArchivesTheFirstOutput() throws Exception
    {
        CompilerProjectExchangeFile project = CompileFixture.project(folder.getRoot(), SOURCE);
        // With archiving on, the second compile keeps the earlier output in a folder whose name
        // starts with "Archive ".
        project.setArchiveEnabled(true);
        assertTrue(CompileFixture.run(project).completed);
        // The first repository's bytes are kept to prove that the archived Exam.rep is the first
        // output, not the second.
        byte[] firstRepository = Files.readAllBytes(project.getRepositoryFile().toPath());

        assertTrue(CompileFixture.run(project).completed);

        // A second may end between the two archive calls, so the files are gathered over all folders.
        List<File> archived = Arrays.stream(folder.getRoot().listFiles(file -> file.getName().startsWith("Archive ")))
            .flatMap(archive -> Arrays.stream(archive.listFiles()))
            .sorted(Comparator.comparing(File::getName)).collect(Collectors.toList());
        // Sorted by name the log comes before the repository, so index 1 is Exam.rep.
        assertEquals(Arrays.asList("Exam.compile.log", "Exam.rep"),
                     archived.stream().map(File::getName).collect(Collectors.toList()));
        assertTrue(Arrays.equals(firstRepository, Files.readAllBytes(archived.get(1).toPath())));
    }

    @Test
    public void accommodationsHaveAnEntryPerCompiledAssessment() throws Exception
    {
        CompileFixture fixture = CompileFixture.compile(folder.getRoot(), SOURCE);
        assertTrue(fixture.log, fixture.completed);

        Map<String, List<String>> accommodations = fixture.project.getAccommodations();

        // The keys are exactly the two assessment idents; sections and items get no entry.
        assertEquals(new HashSet<String>(Arrays.asList("A1", "A2")), accommodations.keySet());
    }
}
