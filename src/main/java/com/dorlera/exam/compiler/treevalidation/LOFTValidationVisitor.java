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
 * Rule: a LOFT ordering (LOFT_ORDERING_PARAMETERS with its LOFT_SETTINGS) has content to draw
 * from. The LOFT engine assembles each form from the children of the section the ordering belongs
 * to, the nearest named node above it, so that section holds at least one item or section.
 */
public class LOFTValidationVisitor implements ValidationVisitor {
	private final List<NodeFault> faults = new ArrayList<NodeFault>();
	/** The nodes entered and not yet left, to find the owner of a LOFT ordering. */
	private final List<ContentNode> path = new ArrayList<ContentNode>();

	public boolean enter(final AttributeKey attributeKey) {
		Validator.notNull("attributeKey", attributeKey);

		return true;
	}

	public boolean enter(final ContentNode contentNode) {
		Validator.notNull("ContentNode", contentNode);

		path.add(contentNode);
		return true;
	}

	public NodeFault[] getNodeFaults() {
		return faults.toArray(NodeValidator.EMPTY_FAULT_LIST);
	}

	public boolean leave(final AttributeKey attributeKey) {
		return true;
	}

	public boolean leave(final ContentNode contentNode) {
		path.remove(path.size() - 1);
		if (NodeType.LOFT_ORDERING_PARAMETERS.equals(contentNode.getType())) {
			ContentNode owner = null;
			for (int i = path.size() - 1; (owner == null) && (i >= 0); i--) {
				if (path.get(i).getName() != null) {
					owner = path.get(i);
				}
			}
			if ((owner != null) && (owner.childCount() == 0)) {
				faults.add(new NodeFault(true, "The LOFT ordering of '" + owner.getName()
						+ "' has nothing to draw from: it holds no items or sections."));
			}
		}

		return true;
	}
}
