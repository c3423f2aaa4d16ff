package com.dorlera.exam.compiler;

/**
 * The messages of a compile and their counts. Messages with a location take it from the source
 * file being compiled; each message is also handed to the registered message handlers.
 */
public interface CompileResults
{
    void addError(String message);

    void addError(Throwable ex);

    void addError(String message, boolean printLocation);

    void addError(Throwable ex, boolean printLocation);

    void addError(String message, String tokenImage, int line, int column);

    void addFatal(Throwable ex);

    void addMessageHandler(CompileMessageHandler handler);

    void addNote(String message);

    void addNote(String message, String tokenImage, int line, int column);

    void addSyntaxError(String message);

    void addWarning(String message, boolean printLocation);

    void addWarning(String message, String tokenImage, int line, int column);

    int getErrorCount();

    /**
     * Errors, syntax errors and fatals together; a compile fails when it is not zero.
     */
    int getErrorSum();

    int getFatalCount();

    String getSummary();

    int getSyntaxErrorCount();

    int getWarningCount();

    void notifyListeners(CompileMessage message);

    void setCurrentSourceFile(SourceFile currentSourceFile);
}
