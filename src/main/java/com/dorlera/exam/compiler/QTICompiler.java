package com.dorlera.exam.compiler;

import com.dorlera.util.Validator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import vue.exam.core.content.ExamStore;
import vue.exam.core.content.ExamStoreException;
import vue.exam.core.content.RepositoryExamStore;

/**
 * Compiles the QTI sources of a compiler project into its repository file.
 */
public final class QTICompiler
{
    /**
     * The schemas (DTD sets) sources can be validated against: ATHENA for the exam driver, ZFA
     * for the web.
     */
    public enum PossibleSchema
    {
        ATHENA, ZFA
    }

    private CompilerProject project;
    private final List<PossibleSchema> schemas = new ArrayList<PossibleSchema>(2);
    private boolean accessibilityValidationEnabled;
    private volatile Backend backend;
    private volatile boolean stopped;

    public QTICompiler fromCompilerProject(final CompilerProject project)
    {
        Validator.notNull("project", project);
        this.project = project;
        return this;
    }

    public QTICompiler setAthenaValidationEnabled(final boolean enabled)
    {
        return setSchema(PossibleSchema.ATHENA, enabled);
    }

    public QTICompiler setZFAValidationEnabled(final boolean enabled)
    {
        return setSchema(PossibleSchema.ZFA, enabled);
    }

    public QTICompiler setAccessibilityValidationEnabled(final boolean enabled)
    {
        this.accessibilityValidationEnabled = enabled;
        return this;
    }

    private QTICompiler setSchema(final PossibleSchema schema, final boolean enabled)
    {
        schemas.remove(schema);
        if (enabled)
        {
            schemas.add(schema);
        }
        return this;
    }

    /**
     * Compiles the project's sources into its repository file (made anew), then adds the
     * project's metadata records to it.
     */
    public CompileResults compile() throws IOException, ExamStoreException
    {
        Validator.notNull("project", project);
        // Custom definition banks: bank name to the repository holding it.
        final Map<String, String> customDefinitions = new LinkedHashMap<String, String>();
        for (final CustomDefinitionData data : project.getCustomDefinitionData())
        {
            customDefinitions.put(data.getBank(), data.getRepository());
        }
        final List<String> externalRepositories = new ArrayList<String>();
        for (final CompilerSearch search : project.getSearches())
        {
            externalRepositories.add(search.getValue().getPath());
        }
        final List<SourceFile> sourceFiles = new ArrayList<SourceFile>();
        for (final CompilerSource source : project.getSourceFiles())
        {
            sourceFiles.add(new SourceFile(source));
        }

        final ExamStore store = RepositoryExamStore.open(project.getRepositoryFile(), true,
            Compiler.readSearchStrategies(customDefinitions, project.getProjectPath(), externalRepositories));
        try
        {
            final Backend compileBackend = new BackendImpl(store, sourceFiles, externalRepositories, customDefinitions,
                project.getResourceContainerPath(), project.getErrorLimit());
            compileBackend.setValidationSchemas(new ArrayList<PossibleSchema>(schemas));
            compileBackend.setAccessibilityValidationEnabled(accessibilityValidationEnabled);
            this.backend = compileBackend;
            final CompileResults results = compileBackend.compile();
            // A stopped compile is not a finished one, so it must not pass as successful.
            if (stopped)
            {
                results.addError("Compile Interrupted by user input.  Terminating compile.", false);
            }
            Compiler.writeMetadata(project, store);
            return results;
        }
        finally
        {
            this.backend = null;
            store.close();
        }
    }

    /**
     * Stops the compile in progress before its next source file (or step after the last one).
     */
    public void stop()
    {
        final Backend current = this.backend;
        if (current != null)
        {
            stopped = true;
            current.interruptCompile();
        }
    }
}
