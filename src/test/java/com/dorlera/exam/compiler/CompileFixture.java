/*
 * Gives the compiler tests one way to build and run a compile. project writes each source string
 * to sourceN.xml and saves a test.cpf listing them, run drives a Compiler with the fixture
 * registered as its event listener, and compile chains the two. The listener callbacks record
 * whether the compile completed or errored, and run then reads the compile log from the project's
 * root directory, so a test can check the flags and the log text together after run returns.
 */
package com.dorlera.exam.compiler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.dorlera.util.FileUtil;

import vue.exam.core.content.ExamStore;
import vue.exam.core.content.ExamStoreException;
import vue.exam.core.content.RepositoryExamStore;
import vue.exam.core.repo.SearchStrategies;

/**
 * Test helper: writes QTI sources into a folder, lists them in a project file saved through
 * CompilerProjectExchangeFile, and compiles it with Compiler as the command-line start does.
 */
public final class CompileFixture implements CompilerEventListener
{
    /**
     * Prefix for every test source: it declares UTF-8 and the DTD the parser validates against, so
     * a test source only needs its questestinterop element.
     */
    public static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<!DOCTYPE questestinterop SYSTEM \"pearsonvue_full.dtd\">\n";

    public final CompilerProjectExchangeFile project;
    public boolean completed;
    public boolean errored;
    public String log;

    private CompileFixture(final CompilerProjectExchangeFile project)
    {
        this.project = project;
    }

    /** A saved project in dir listing each source as sourceN.xml. */
    public static CompilerProjectExchangeFile project(final File dir, final String... sources) throws IOException
    {
        final CompilerProjectExchangeFile project = new CompilerProjectExchangeFile();
        // The index becomes the file name, so the first source is source0.xml; tests look for
        // these names in the log. A file of the same name already in dir is overwritten.
        for (int i = 0; i < sources.length; i++)
        {
            final File file = new File(dir, "source" + i + ".xml");
            Files.write(file.toPath(), sources[i].getBytes(StandardCharsets.UTF_8));
            project.addSource(file);
        }
        project.saveProject(new File(dir, "test.cpf"));
        return project;
    }

    public static CompileFixture compile(final File dir, final String... sources) throws IOException
    {
        return run(project(dir, sources));
    }

    public static CompileFixture run(final CompilerProjectExchangeFile project) throws IOException
    {
        final CompileFixture fixture = new CompileFixture(project);
        final Compiler compiler = new Compiler();
        compiler.addEventListener(fixture);
        compiler.run(project, false);
        // The log name is the repository file's name with its extension replaced by compile.log,
        // looked up in the project's root directory.
        final File logFile = new File(project.getRootDirectory(),
            FileUtil.substituteExtension(project.getRepositoryFile(), "compile.log").getName());
        fixture.log = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
        return fixture;
    }

    /** Opens the compiled repository file; the caller closes it. */
    public ExamStore openRepository() throws ExamStoreException
    {
        return RepositoryExamStore.open(this.project.getRepositoryFile(), false, new SearchStrategies());
    }

    @Override
    public void compileStarted()
    {
    }

    @Override
    public void compileCompleted()
    {
        this.completed = true;
    }

    @Override
    public void compileErrored()
    {
        this.errored = true;
    }

    @Override
    public void compileErrored(final Exception ex)
    {
        this.errored = true;
    }
}
