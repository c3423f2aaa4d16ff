/*
 * Declares the compiler backend that QTICompiler builds for each compile and that parsers and
 * forward references drive. QTICompiler sets the validation schemas and the accessibility flag
 * before calling compile, and stop() may call interruptCompile from another thread while compile
 * runs. Resolved forward references come back through acceptChild with an index, or through
 * setNodeAttribute and addNodeToNodeArray. Findings go through error, warning, note and
 * syntaxError, the last at the SYNTAX_ERROR level.
 */
package com.dorlera.exam.compiler;

import java.io.File;
import java.util.List;

import org.apache.log4j.Level;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * The compiler backend: parsers hand it the content they build and the errors they find; it
 * validates and stores the content, resolves references and keeps the compile results.
 */
public interface Backend
{
    /**
     * The log level of syntax errors, between ERROR and FATAL.
     */
    Level SYNTAX_ERROR = new Level(45000, "SYNTAX", 3)
    {
        // log4j's Level is serializable, so this anonymous subclass carries its own version id.
        private static final long serialVersionUID = 1L;
    };

    void acceptChild(ContentNode parent, ContentNode child);

    /**
     * ChildForwardReference passes the smaller of its recorded index and the owner's current child
     * count, so a stale index past the end appends instead; e.g. index 5 on an owner with 3
     * children inserts at 3.
     */
    void acceptChild(ContentNode parent, ContentNode child, int childIdx);

    boolean acceptContent(ContentNode node);

    boolean acceptNode(ContentNode node);

    void addForwardReference(ForwardReference reference);

    /**
     * AttributeForwardReference calls this when the key's value type is an array, and
     * setNodeAttribute otherwise.
     */
    void addNodeToNodeArray(ContentNode src, AttributeKey key, ContentNode newNode);

    void addTopLevelNode(ContentNode node);

    String createUniqueNodeName();

    /**
     * QTICompiler calls this once per backend, after the setters; if it was stopped meanwhile, it
     * adds an interruption error to the returned results.
     */
    CompileResults compile();

    void error(String message);

    void error(Throwable ex);

    void error(String message, boolean printLocation);

    void error(Exception ex, boolean printLocation);

    File findFile(String path);

    ContentNode getAnonymousGraphicReference(String type, String data);

    ContentNode getAnonymousGraphicReference(String type, String data, String altText);

    ContentKey getContentKey(String ident);

    int getCurrentSourceFileColumn();

    int getCurrentSourceFileLine();

    String getCurrentSourceFilePath();

    byte[] getFileContents(String relativePath, String description);

    File getGraphicFile(String name);

    Integer getGraphicHeight(File file);

    Integer getGraphicHeight(ContentNode ref);

    ContentNode getGraphicReference(String name, String type);

    ContentNode getGraphicReference(String name, String type, boolean embedded);

    ContentNode getGraphicReference(String name, String type, boolean embedded, String altText);

    Integer getGraphicWidth(File file);

    Integer getGraphicWidth(ContentNode ref);

    NodeType getNodeType(String ident);

    List<QTICompiler.PossibleSchema> getValidationSchemas();

    boolean inPostcompile();

    /**
     * Called by QTICompiler.stop, possibly from another thread, while compile runs.
     */
    void interruptCompile();

    boolean isAccessibilityValidationEnabled();

    boolean isIdentityValid(String identity);

    boolean isInterrupted();

    boolean isURIValid(String uri);

    ContentNode makeContentNode(NodeType type, String name, String revisionGUID, String masterGUID);

    ContentNode makeReference(NodeType type, String name) throws ReferenceNotFoundException;

    ContentNode makeUnresolvedNode();

    void note(String message);

    void overwriteNodeAttribute(ContentNode node, AttributeKey key, Object value);

    void registerIdentity(String identity);

    void removeTopLevelNode(String nodeName);

    void setAccessibilityValidationEnabled(boolean enabled);

    void setNodeAttribute(ContentNode node, AttributeKey key, Object value);

    /**
     * QTICompiler passes a fresh list holding each enabled schema at most once.
     */
    void setValidationSchemas(List<QTICompiler.PossibleSchema> schemas);

    void syntaxError(String message);

    void warning(String message);

    void warning(String message, boolean printLocation);

    ContentKey writeAnonymousContent(ContentNode node);

    void writeContent(ContentNode node, boolean isTopLevelNode, boolean notifyListeners);
}
