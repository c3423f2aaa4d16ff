package com.dorlera.exam.compiler.treevalidation;

import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.List;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeFault;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.NodeValidator;

/**
 * Rule: each input variable of an item (a response item in its ITEMS) names, by its
 * INPUT_COMPONENT_INDEX, a page component on the item's PAGE: the component that takes the
 * candidate's input. An index outside the page's PAGE_COMPONENTS leaves the input without one.
 */
public class InputVariableValidationVisitor implements ValidationVisitor {
	private final List<NodeFault> faults = new ArrayList<NodeFault>();

	public boolean enter(final AttributeKey attributeKey) {
		Validator.notNull("attributeKey", attributeKey);

		return true;
	}

	public boolean enter(final ContentNode contentNode) {
		Validator.notNull("ContentNode", contentNode);

		return true;
	}

	public NodeFault[] getNodeFaults() {
		return faults.toArray(NodeValidator.EMPTY_FAULT_LIST);
	}

	public boolean leave(final AttributeKey attributeKey) {
		return true;
	}

	public boolean leave(final ContentNode contentNode) {
		final ContentNode[] inputs = (ContentNode[]) contentNode.getLocalAttribute(AttributeKey.ITEMS);
		if (NodeType.ITEM.equals(contentNode.getType()) && (inputs != null)) {
			final ContentNode page = (ContentNode) contentNode.getLocalAttribute(AttributeKey.PAGE);
			final ContentNode[] components = (page == null) ? null
					: (ContentNode[]) page.getLocalAttribute(AttributeKey.PAGE_COMPONENTS);
			final int componentCount = (components == null) ? 0 : components.length;
			for (final ContentNode input : inputs) {
				final Integer index = (Integer) input.getLocalAttribute(AttributeKey.INPUT_COMPONENT_INDEX);
				if ((index == null) || (index.intValue() < 0) || (index.intValue() >= componentCount)) {
					faults.add(new NodeFault(true, "Input variable '" + input.getName() + "' of item '"
							+ contentNode.getName() + "' names no page component of the item's page (index "
							+ index + ")."));
				}
			}
		}

		return true;
	}
}
