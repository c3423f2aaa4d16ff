package com.dorlera.exam.compiler.treevalidation;

import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeFault;
import vue.exam.core.content.NodeValidator;

/**
 * Hands each call to each of its visitors in order. It walks into what any of them wants to, goes
 * on while any of them wants to, and joins their faults in visitor order.
 */
public class CompositeVisitor implements ValidationVisitor {
	private final ValidationVisitor[] visitors;

	public CompositeVisitor(final ValidationVisitor... visitors) {
		Validator.notNull("visitors", visitors);
		this.visitors = visitors.clone();
	}

	public boolean enter(final AttributeKey attributeKey) {
		boolean result = false;
		for (final ValidationVisitor visitor : visitors) {
			result |= visitor.enter(attributeKey);
		}
		return result;
	}

	public boolean enter(final ContentNode contentNode) {
		boolean result = false;
		for (final ValidationVisitor visitor : visitors) {
			result |= visitor.enter(contentNode);
		}
		return result;
	}

	public NodeFault[] getNodeFaults() {
		final List<NodeFault> faults = new ArrayList<NodeFault>();
		for (final ValidationVisitor visitor : visitors) {
			faults.addAll(Arrays.asList(visitor.getNodeFaults()));
		}
		return faults.toArray(NodeValidator.EMPTY_FAULT_LIST);
	}

	public boolean leave(final AttributeKey attributeKey) {
		boolean result = false;
		for (final ValidationVisitor visitor : visitors) {
			result |= visitor.leave(attributeKey);
		}
		return result;
	}

	public boolean leave(final ContentNode contentNode) {
		boolean result = false;
		for (final ValidationVisitor visitor : visitors) {
			result |= visitor.leave(contentNode);
		}
		return result;
	}
}
