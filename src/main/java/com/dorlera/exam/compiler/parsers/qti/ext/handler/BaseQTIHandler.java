package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElementHandler;
import com.dorlera.exam.compiler.parsers.qti.QTIElementHandlerFactory;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.util.Validator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

import vue.exam.core.content.NodeType;

/**
 * The base of the element handlers: the element names a handler takes, the node type it makes
 * (null when it makes none), and the scoped factory the Spring file may give it.
 */
public abstract class BaseQTIHandler implements QTIElementHandler {
    private final NodeType nodeType;
    private final Collection<String> elementNames;
    private QTIElementHandlerFactory scopedFactory;

    protected BaseQTIHandler(String... elementNames) {
        this(null, elementNames);
    }

    protected BaseQTIHandler(NodeType nodeType, String... elementNames) {
        Validator.notEmpty("elementNames", elementNames);
        this.nodeType = nodeType;
        this.elementNames = Collections.unmodifiableCollection(new LinkedHashSet<String>(Arrays.asList(elementNames)));
    }

    public Collection<String> getElementNames() {
        return this.elementNames;
    }

    public NodeType getNodeType() {
        return this.nodeType;
    }

    /**
     * True for an element of one of the handler's names.
     */
    @Override
    public boolean canHandle(Element element) {
        Validator.notNull("element", element);
        return this.elementNames.contains(element.getQualifiedName());
    }

    @Override
    public QTIElementHandlerFactory getScopedFactory() {
        return this.scopedFactory;
    }

    public void setScopedFactory(QTIElementHandlerFactory scopedFactory) {
        this.scopedFactory = scopedFactory;
    }

    protected abstract void updateDocumentation(QTIDocumentation documentation);
}
