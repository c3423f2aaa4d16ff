package com.dorlera.exam.compiler.parsers.qti;

import com.dorlera.exam.compiler.ForwardReference;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.OpenCloseListener;
import com.dorlera.exam.compiler.parsers.qti.strategy.QTIParserSearchStrategy;
import com.dorlera.exam.compiler.parsers.xml.Element;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * What element handlers see of a parse: the open elements and content nodes, and the backend
 * calls they make content with. Calls without a node apply to the current content node.
 */
public interface QTIParserContext
{
    /**
     * The order in which the content node stack is walked.
     */
    enum TraversalDirection
    {
        /** From the current (innermost) node outward. */
        TOP_DOWN,
        /** From the outermost node inward. */
        BOTTOM_UP
    }

    void addChild(ContentNode child);

    void addChild(ContentNode parent, ContentNode child);

    void addOpenCloseListener(OpenCloseListener listener);

    void removeOpenCloseListener(OpenCloseListener listener);

    void addReference(ForwardReference reference, ContentNode parent);

    /**
     * Adds the content named ident as a child of parentNode, or a forward reference to it when it
     * is not known yet.
     */
    void addReference(ContentNode parentNode, NodeType nodeType, String ident);

    /**
     * Sets (or appends, for an array key) the content named ident as the key's value, or a forward
     * reference to it when it is not known yet.
     */
    void addReference(ContentNode parentNode, AttributeKey key, NodeType nodeType, String ident);

    void addToAttributeArray(AttributeKey key, Object value);

    void addToAttributeArray(ContentNode src, AttributeKey key, Object value);

    List<Object> getAttributeArray(AttributeKey attributeKey);

    String createUniqueNodeName();

    void registerIdentity(String identity);

    File findFile(String path);

    ContentKey getContentKey(String ident);

    ContentNode getAnonymousGraphicReference(String type, String data);

    ContentNode getAnonymousGraphicReference(String type, String data, @Nullable String altText);

    File getGraphicFile(String name);

    Integer getGraphicHeight(ContentNode ref);

    Integer getGraphicHeight(File file);

    Integer getGraphicWidth(ContentNode ref);

    Integer getGraphicWidth(File file);

    ContentNode getGraphicReference(String name, String type);

    ContentNode getGraphicReference(String name, String type, boolean embedded);

    ContentNode getGraphicReference(String name, String type, boolean embedded, @Nullable String altText);

    /**
     * The innermost content node made by an open element, null when there is none.
     */
    ContentNode getCurrentContentNode();

    /**
     * The content node enclosing the current one, null when there is none.
     */
    ContentNode getPreviousContentNode();

    /**
     * The innermost open content node of the type, the current one included; null when there is
     * none.
     */
    ContentNode getPreviousContentNode(NodeType nodeType);

    /**
     * The parent of the current element, null at the root.
     */
    Element getPreviousElement();

    ContentNode makeContentNode(NodeType nodeType);

    ContentNode makeContentNode(NodeType nodeType, @Nullable String ident);

    /**
     * Makes the content node of the current element; it stays the current content node until the
     * element closes. An element may make one.
     */
    ContentNode makeContentNode(NodeType nodeType, String ident, @Nullable String revisionGUID,
            @Nullable String masterGUID);

    void writeCurrentContentNode();

    void setAttribute(String attributeName, String value);

    void setAttribute(AttributeKey key, Object value);

    void setAttribute(ContentNode node, String attributeName, String value);

    void setAttribute(ContentNode node, AttributeKey key, Object value);

    void setAttributes(Map<String, String> attributes);

    void setAttributes(ContentNode node, Map<String, String> attributes);

    void overwriteAttribute(AttributeKey key, Object value);

    void overwriteAttribute(ContentNode node, String attributeName, String value);

    void overwriteAttribute(ContentNode node, AttributeKey key, Object value);

    /**
     * Walks the content node stack in the strategy's direction until it accepts a node, and
     * returns its result.
     */
    <T> T performSearch(QTIParserSearchStrategy searchStrategy);

    <T> T performSearch(QTIParserSearchStrategy searchStrategy, boolean ignoreCurrentNode);
}
