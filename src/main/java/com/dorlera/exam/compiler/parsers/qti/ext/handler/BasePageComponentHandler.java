/*
 * Abstract base for handlers whose element is a page component. On open it has the subclass build
 * the component, then walks the open content nodes from the innermost outward, skipping the
 * current one, to find the first node whose type name matches the strategy name. The component
 * goes to a PageComponentAccumulator for that holder, and then performOpen runs. Close only checks
 * its arguments and calls performClose. getPageComponentIndex later finds a component's position
 * by walking the stack outward and looking in each node's PAGE for its PAGE_COMPONENTS array.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.strategy.QTIParserSearchStrategy;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import java.util.Arrays;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

/**
 * A handler whose element is a component of a page. The component made on open joins the
 * PAGE_COMPONENTS of the page of the enclosing node that the search strategy names (the name of
 * its node type, such as "item").
 */
public abstract class BasePageComponentHandler extends BaseQTIHandler {
    private final String strategyName;
    /**
     * The short constructor gives each handler its own accumulator; the longer one lets a caller
     * pass one in, for example to share it.
     */
    private final PageComponentAccumulator pageComponentAccumulator;

    protected BasePageComponentHandler(String strategyName, String... elementNames) {
        this(strategyName, new PageComponentAccumulator(), elementNames);
    }

    protected BasePageComponentHandler(String strategyName, PageComponentAccumulator pageComponentAccumulator,
            String... elementNames) {
        super(elementNames);
        // The name must not be empty because it is the node type name the open search looks for.
        if (StringUtil.isEmpty(strategyName)) {
            throw new IllegalArgumentException("Empty: strategyName");
        }
        Validator.notNull("pageComponentAccumulator", pageComponentAccumulator);

        this.strategyName = strategyName;
        this.pageComponentAccumulator = pageComponentAccumulator;
    }

    protected String getStrategyName() {
        return this.strategyName;
    }

    /**
     * The node type name of the node whose page the component joins.
     */
    protected String getBlockPageSearchStrategy() {
        // Subclasses may override this to attach components to the page of a node type other than
        // the strategy name; by default the two are the same.
        return this.strategyName;
    }

    protected abstract ContentNode makePageComponent(Element element, QTIParserContext context, Logger logger);

    protected abstract void performOpen(Element element, QTIParserContext context, Logger logger);

    protected abstract void performClose(Element element, QTIParserContext context, Logger logger);

    @Override
    public void open(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // The component is made before the holder search, so it exists and performOpen still runs
        // even when no holder is found.
        final ContentNode component = makePageComponent(element, context, logger);
        final String typeName = getBlockPageSearchStrategy();
        // Passing true skips the current content node. The search runs top down, so the innermost
        // match wins: with typeName "item", an item nested inside a section returns the item.
        final ContentNode holder = context.performSearch(new TypeSearch(typeName), true);
        // A missing holder is only logged. The component joins no page, and the open goes on to
        // performOpen.
        if (holder == null) {
            logger.error(element.getQualifiedName() + " is not inside a " + typeName + ", so it is on no page.");
        }
        else {
            this.pageComponentAccumulator.add(context, holder, component);
        }
        performOpen(element, context, logger);
    }

    @Override
    public void close(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        performClose(element, context, logger);
    }

    /**
     * The index of the component in the PAGE_COMPONENTS of the page holding it; -1, with an error,
     * when no open node's page holds it.
     */
    protected static int getPageComponentIndex(QTIParserContext context, Logger logger, ContentNode component) {
        // A null result means that no open node's page lists the component.
        final Integer index = context.performSearch(new ComponentSearch(component));
        if (index == null) {
            logger.error("The component " + component.getName() + " is on no page.");
            return -1;
        }
        return index.intValue();
    }

    /**
     * Finds the innermost node of the named type.
     */
    private static final class TypeSearch implements QTIParserSearchStrategy {
        private final String typeName;
        private ContentNode result;

        TypeSearch(String typeName) {
            this.typeName = typeName;
        }

        @Override
        public QTIParserContext.TraversalDirection getTraversalDirection() {
            return QTIParserContext.TraversalDirection.TOP_DOWN;
        }

        @Override
        public boolean execute(ContentNode node) {
            // The match ignores case, so "item" matches a node type whose toString is "ITEM".
            if (this.typeName.equalsIgnoreCase(node.getType().toString())) {
                this.result = node;
            }
            // Returning true stops the walk at the first match, so later nodes cannot replace the
            // result.
            return this.result != null;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getResult() {
            return (T) this.result;
        }
    }

    /**
     * Finds the index of a component in the page of the innermost node whose page holds it.
     */
    private static final class ComponentSearch implements QTIParserSearchStrategy {
        private final ContentNode component;
        private Integer result;

        ComponentSearch(ContentNode component) {
            this.component = component;
        }

        @Override
        public QTIParserContext.TraversalDirection getTraversalDirection() {
            return QTIParserContext.TraversalDirection.TOP_DOWN;
        }

        @Override
        public boolean execute(ContentNode node) {
            // Nodes without a PAGE attribute are passed over, and the walk continues outward.
            final ContentNode page = (ContentNode) node.getLocalAttribute(AttributeKey.PAGE);
            if (page != null) {
                final ContentNode[] components = (ContentNode[]) page.getLocalAttribute(AttributeKey.PAGE_COMPONENTS);
                // indexOf compares with equals. A missing PAGE_COMPONENTS array, or a component
                // not in it, gives -1 and the walk goes on. For components [a, b, c] and component
                // b, the index is 1.
                final int index = components == null ? -1 : Arrays.asList(components).indexOf(this.component);
                if (index >= 0) {
                    this.result = Integer.valueOf(index);
                }
            }
            return this.result != null;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getResult() {
            return (T) this.result;
        }
    }
}
