/*
 * On leave, adds a fault for any node other than an item or section that carries a PRECONDITION,
 * assessments included. Nothing is pruned, since every enter and leave returns true. Faults
 * collect in one list, which getNodeFaults returns as an array.
 */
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
 * Rule: only items and sections have a PRECONDITION. Their parents collect those preconditions
 * (CHILD_PRECONDITIONS) to decide whether to deliver them; on any other node it would never apply.
 */
public class PreconditionValidationVisitor implements ValidationVisitor {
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
		final NodeType type = contentNode.getType();
		// Only the node's local PRECONDITION attribute is read here.
		if ((contentNode.getLocalAttribute(AttributeKey.PRECONDITION) != null)
				&& !NodeType.ITEM.equals(type) && !NodeType.SECTION.equals(type)) {
			// Unnamed nodes, such as inline ones, get a message without a quoted name instead of
			// showing null.
			final String name = (contentNode.getName() == null) ? "" : " '" + contentNode.getName() + "'";
			faults.add(new NodeFault(true, "Precondition on " + type.getLabel() + name
					+ " is never applied: only items and sections have preconditions."));
		}

		return true;
	}
}
