package com.dorlera.exam.compiler;

import com.dorlera.core.project.ProjectFault;

import java.io.File;

/**
 * The command-line start: opens the compiler project file named by the one argument and compiles it.
 * Exits 0 when the compile completed, 1 when the project could not be opened or the compile failed.
 */
public final class Main implements CompilerEventListener
{
    private boolean completed;

    public static void main(final String[] args) throws Exception
    {
        if (args.length != 1)
        {
            System.err.println("Usage: java -jar exam-compiler.jar <project file>");
            System.exit(2);
        }
        final CompilerProjectExchangeFile project = new CompilerProjectExchangeFile(new File(args[0]).getAbsoluteFile());
        boolean failed = false;
        for (final ProjectFault fault : project.openProject())
        {
            System.err.println((fault.isError() ? "Error: " : "Warning: ") + fault.getMessage());
            failed |= fault.isError();
        }
        if (failed)
        {
            System.exit(1);
        }
        final Main outcome = new Main();
        final Compiler compiler = new Compiler();
        compiler.addEventListener(outcome);
        compiler.run(project, project.isDebugLoggingEnabled());
        project.close();
        System.exit(outcome.completed ? 0 : 1);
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
        this.completed = false;
    }

    @Override
    public void compileErrored(final Exception ex)
    {
        System.err.println(ex);
        this.completed = false;
    }
}
