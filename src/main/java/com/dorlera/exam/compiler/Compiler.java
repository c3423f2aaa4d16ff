/*
 * Runs one exam-project compile. run stores the previous repository file and compile log into the
 * project, then attaches file and console logging and a log interceptor that carries the
 * dispatcher. It then calls compileProject, which builds a QTICompiler, logs a summary of the
 * results and deletes the output file on failure. Compiler event listeners hear of start,
 * completion or error through copies of a synchronized list. stop reaches the running compile
 * through the volatile qtiCompiler field that compileProject sets.
 */
package com.dorlera.exam.compiler;

import com.dorlera.core.log.LogAdapter;
import com.dorlera.core.log.LogDispatcher;
import com.dorlera.core.log.LogInterceptor;
import com.dorlera.core.log.LogListener;
import com.dorlera.util.Environment;
import com.dorlera.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;

import vue.exam.core.content.ExamStore;
import vue.exam.core.content.ExamStoreException;
import vue.exam.core.content.MetadataRecord;
import vue.exam.core.repo.ResourceType;
import vue.exam.core.repo.SearchStrategies;
import vue.exam.core.repo.SearchStrategy;

/**
 * <p>Compiles an exam project and notifies registered listeners when a compile
 * starts, completes or fails.</p>
 *
 * <p>The compile itself is performed in {@link #compileProject}.</p>
 */
public final class Compiler
{
    private static final Category LOG = org.apache.log4j.Logger.getLogger(Compiler.class);
    /**
     * Written to the log at the start of every compile, just after the version line.
     */
    private static final String COPYRIGHT_MESSAGE = "Copyright 1997-2013 Examplar Testing, Inc., an Examplar Learning business. All rights reserved.";
    private static final String LEGAL_MESSAGE = "Use permitted only under license as specifically authorized by Examplar Testing.";

    /**
     * Carries log output to the LogListeners added via addListener; run hands it to the
     * LogInterceptor it creates for each compile.
     */
    private final LogDispatcher dispatcher = new LogDispatcher();
    /**
     * Guarded by synchronizing on the collection itself; addEventListener rejects duplicates, so
     * each listener is notified once per event.
     */
    private final Collection<CompilerEventListener> eventListeners = new LinkedList<CompilerEventListener>();
    /**
     * Volatile so that stop, which may be called from another thread, sees the QTICompiler that
     * compileProject most recently created; it stays set after the compile ends.
     */
    private volatile QTICompiler qtiCompiler;

    public Compiler()
    {
        // Every instance starts with the shared cache cleaner registered, so the cleaner hears
        // every start, completion and error.
        this.addEventListener(EndOfCompileCacheCleaner.getInstance());
    }

    public void addEventListener(CompilerEventListener listener)
    {
        synchronized (this.eventListeners)
        {
            // contains uses equals, so registering the same listener twice leaves one entry.
            if (!this.eventListeners.contains(listener))
            {
                this.eventListeners.add(listener);
            }
        }
    }

    public void addListener(LogListener listener)
    {
        this.dispatcher.addListener(listener);
    }

    /**
     * Stores the repository file and then the compile log into the project via archive, deleting
     * each afterwards so the next compile starts without them; archive is called even when a file
     * does not exist.
     */
    private static void archiveProject(CompilerProject project) throws IOException
    {
        File repositoryFile = project.getRepositoryFile();
        project.archive(repositoryFile);
        if (repositoryFile.exists())
        {
            repositoryFile.delete();
        }
        // Uses the same log path that run later logs to, so the log from the previous compile is
        // the one archived.
        File logFile = getCompileLogFile(project);
        project.archive(logFile);
        if (logFile.exists())
        {
            logFile.delete();
        }
    }

    private boolean compileProject(CompilerProject project)
    {
        LOG.info("Examplar Testing Compiler Version [" + Environment.getVersion() + "]");
        LOG.info(Compiler.COPYRIGHT_MESSAGE);
        LOG.info(Compiler.LEGAL_MESSAGE);
        LOG.info("Project File \"" + project.getProjectPath() + "\"");
        // The same flag later switches the builder's ZFA and Athena validation, which are always
        // set opposite to each other.
        String validSchemas = project.isWebValidationEnabled() ? "WEB" : "ATHENA";
        LOG.info("Validating against [" + validSchemas + "] DTD files");

        // Sets the process-wide user.dir property to the folder holding the project file,
        // affecting every later reader of that property in the JVM.
        System.setProperty("user.dir", project.getProjectPath().getParent());

        long startTime = System.currentTimeMillis();
        File outputFile = project.getRepositoryFile();

        boolean success;
        CompileResults backendResults = null;
        try
        {
            // A new QTICompiler is made for each compile and stored in the field before compile()
            // runs, so stop can reach it while it works.
            this.qtiCompiler = new QTICompiler();
            backendResults = this.qtiCompiler.fromCompilerProject(project).
                    setAthenaValidationEnabled(!project.isWebValidationEnabled()).
                    setZFAValidationEnabled(project.isWebValidationEnabled()).
                    setAccessibilityValidationEnabled(project.isAccessibilityValidationEnabled()).
                    compile();
            
            success = backendResults.getErrorSum() == 0;
        }
        catch (Throwable ex)
        {
            // backendResults is non-null here only if compile() returned and getErrorSum then
            // threw; otherwise the throwable is only logged.
            if (backendResults != null)
            {
                backendResults.addFatal(ex);
            }
            else
            {
                LOG.error(ex);
            }
            success = false;
        }

        // Whole seconds, truncated: a compile of 1999 ms reports 1.
        long compileTime = (System.currentTimeMillis() - startTime) / 1000L;

        if (backendResults != null)
        {
            String summary = backendResults.getSummary();
            // The level follows the most severe count, checked in the order syntax errors, errors,
            // warnings; for example, 0 syntax errors, 2 errors and 5 warnings logs the summary at
            // error level.
            if (backendResults.getSyntaxErrorCount() > 0)
            {
                Compiler.LOG.log(Backend.SYNTAX_ERROR, summary);
            }
            else if (backendResults.getErrorCount() > 0)
            {
                Compiler.LOG.error(summary);
            }
            else if (backendResults.getWarningCount() > 0)
            {
                Compiler.LOG.warn(summary);
            }
            else
            {
                Compiler.LOG.info(summary);
            }
        }

        if (success)
        {
            Compiler.LOG.info("Compile Successful [" + compileTime + " seconds]");
        }
        else
        {
            // A failed compile does not leave a repository file behind; if deleting it fails,
            // listeners get that exception, but the compile still ends as failed.
            try
            {
                if (outputFile != null)
                {
                    FileUtil.delete(outputFile);
                }
            }
            catch (Exception e)
            {
                this.notifyErrored(e);
            }
            StringBuilder failMessage = new StringBuilder();
            failMessage.append("Compile Failed [");
            failMessage.append(compileTime).append(" second");
            // Plural unless exactly one second: 0 gives "Compile Failed [0 seconds]" and 1 gives
            // "Compile Failed [1 second]".
            failMessage.append(compileTime == 1L ? "" : "s");
            failMessage.append("]");
            // A failure with syntax errors logs this final line at Backend.SYNTAX_ERROR, the same
            // level as its summary.
            if (backendResults != null && backendResults.getSyntaxErrorCount() > 0)
            {
                Compiler.LOG.log(Backend.SYNTAX_ERROR, failMessage.toString());
            }
            else
            {
                Compiler.LOG.error(failMessage.toString());
            }
        }

        return success;
    }

    /**
     * Places the log in the project root directory, named after the repository file with its
     * extension replaced by FileUtil.substituteExtension, wherever the repository file itself
     * lives.
     */
    private static File getCompileLogFile(CompilerProject project)
    {
        File root = project.getRootDirectory();
        File outputPath = project.getRepositoryFile();
        return new File(root, FileUtil.substituteExtension(outputPath, "compile.log").getName());
    }

    private void notifyComplete()
    {
        // Listeners are copied under the lock and called outside it, so a listener that adds or
        // removes listeners causes no ConcurrentModificationException and does not hold the lock
        // while it runs.
        Collection<CompilerEventListener> tempListeners = new ArrayList<CompilerEventListener>(0);
        synchronized (this.eventListeners)
        {
            tempListeners.addAll(this.eventListeners);
        }
        for (CompilerEventListener listener : tempListeners)
        {
            listener.compileCompleted();
        }
    }

    /**
     * Used when compileProject reports failure without passing an exception out.
     */
    private void notifyErrored()
    {
        Collection<CompilerEventListener> tempListeners = new ArrayList<CompilerEventListener>(0);
        synchronized (this.eventListeners)
        {
            tempListeners.addAll(this.eventListeners);
        }
        for (CompilerEventListener listener : tempListeners)
        {
            listener.compileErrored();
        }
    }

    /**
     * Receives exceptions from run and from a failed output-file deletion in compileProject.
     */
    private void notifyErrored(Exception ex)
    {
        Collection<CompilerEventListener> tempListeners = new ArrayList<CompilerEventListener>(0);
        synchronized (this.eventListeners)
        {
            tempListeners.addAll(this.eventListeners);
        }
        for (CompilerEventListener listener : tempListeners)
        {
            listener.compileErrored(ex);
        }
    }

    /**
     * Called by run before logging is set up, so listeners hear of the start even if appender
     * setup then fails.
     */
    private void notifyStart()
    {
        Collection<CompilerEventListener> tempListeners = new ArrayList<CompilerEventListener>(0);
        synchronized (this.eventListeners)
        {
            tempListeners.addAll(this.eventListeners);
        }
        for (CompilerEventListener listener : tempListeners)
        {
            listener.compileStarted();
        }
    }

    /**
     * Builds at most one REPOSITORY search strategy: each value of the repository map, resolved
     * against the project file's folder and made canonical, followed by the external stores as
     * given; with no paths, the result has no strategy.
     */
    protected static SearchStrategies readSearchStrategies(
            Map<String, String> repositoryMap,
            File projectFile,
            Collection<String> externalStores) throws IOException
    {
        SearchStrategies strategies = new SearchStrategies();

        List<String> paths = new ArrayList<String>();

        for (String repository : repositoryMap.values())
        {
            File repoFile = new File(projectFile.getParentFile(), repository);
            // Only repository paths are deduplicated, by canonical path: values "repo" and
            // "./repo" collapse into one entry, while external stores are appended unchecked and
            // may repeat them.
            if (!paths.contains(repoFile.getCanonicalPath()))
            {
                paths.add(repoFile.getCanonicalPath());
            }
        }
        if (!externalStores.isEmpty())
        {
            paths.addAll(externalStores);
        }
        if (!paths.isEmpty())
        {
            strategies.addStrategy(ResourceType.REPOSITORY, new SearchStrategy(paths.toArray(new String[paths.size()])));
        }

        return strategies;
    }

    public void removeEventListener(CompilerEventListener listener)
    {
        synchronized (this.eventListeners)
        {
            this.eventListeners.remove(listener);
        }
    }

    public void removeLogListener(LogListener listener)
    {
        this.dispatcher.removeListener(listener);
    }

    /**
     * Archives the previous output of the project, sets up logging and runs
     * {@link #compileProject}, notifying the listeners of the outcome.
     *
     * @param project - the project to perform the compilation process against
     * @param debugLoggingEnabled - true for debug enabled; false otherwise
     * @throws java.io.IOException
     */
    public void run(
            CompilerProject project,
            boolean debugLoggingEnabled) throws IOException
    {
        // Archiving happens before the try, so an IOException here reaches the caller with no
        // listener notified and no logging changes made.
        Compiler.archiveProject(project);

        LogInterceptor logInterceptor = null;

        try
        {
            this.notifyStart();
            LogAdapter.addFileAppender(Compiler.getCompileLogFile(project));
            LogAdapter.addConsoleAppender();
            LogAdapter.setDebugEnabled(debugLoggingEnabled);
            // Built after the appenders, so it is registered only once logging is configured; it
            // carries the dispatcher and the debug flag.
            logInterceptor = new LogInterceptor(this.dispatcher, debugLoggingEnabled);
            logInterceptor.register();
            if (this.compileProject(project))
            {
                this.notifyComplete();
            }
            else
            {
                this.notifyErrored();
            }
        }
        catch (Exception ex)
        {
            // Exceptions from logging setup or from listeners are reported rather than thrown; the
            // finally block still unregisters the interceptor and resets LogAdapter.
            this.notifyErrored(ex);
            return;
        }
        finally
        {
            // The interceptor is null when setup failed before it was built.
            if (logInterceptor != null)
            {
                logInterceptor.unregister();
            }
            // Runs on every path out of run, so the next run starts with LogAdapter reset.
            LogAdapter.reset();
        }
    }

    /**
     * Stops the compile in progress, if any.
     */
    public void stop()
    {
        // Does nothing before the first compile; after one, it calls stop on the last QTICompiler
        // even if that compile has already finished.
        if (this.qtiCompiler != null)
        {
            this.qtiCompiler.stop();
        }
    }

    /**
     * Writes the project's metadata records in order; an ExamStoreException stops at that record,
     * leaving the earlier ones written.
     */
    static void writeMetadata(CompilerProject project, ExamStore finalExamStore) throws ExamStoreException
    {
        for (MetadataRecord record : project.getMetadata())
        {
            finalExamStore.writeMetadata(record);
        }
    }
}
