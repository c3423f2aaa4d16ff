package com.dorlera.exam.compiler.parsers.qti.strategy;

import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;

import vue.exam.core.content.ContentNode;

/**
 * A search over the parser's content node stack: the context hands it each node in its direction
 * until execute accepts one, then returns getResult.
 */
public interface QTIParserSearchStrategy
{
    QTIParserContext.TraversalDirection getTraversalDirection();

    /**
     * Looks at one node; true ends the search.
     */
    boolean execute(ContentNode node);

    /**
     * What the search found, null when nothing.
     */
    <T> T getResult();
}
