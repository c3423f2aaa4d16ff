package com.dorlera.exam.compiler.treevalidation;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeFault;

/**
 * A check over the content PostCompileDispatcher walks. An enter returns whether to walk into the
 * node or attribute (its leave is then called); a leave returns whether to go on with the walk.
 * The faults found are collected until getNodeFaults is called.
 */
public interface ValidationVisitor {
	boolean enter(AttributeKey attributeKey);

	boolean enter(ContentNode contentNode);

	NodeFault[] getNodeFaults();

	boolean leave(AttributeKey attributeKey);

	boolean leave(ContentNode contentNode);
}
