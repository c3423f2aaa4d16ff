/*
 * Checks assessments and sections only on leave, once their attributes and children have been
 * walked, and adds a fault for each one that has an INITIAL_REVIEW but no children. Every enter
 * and leave returns true, so this visitor never prunes or stops the walk. Faults pile up across
 * dispatches until read.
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
 * Rule: an assessment or section with an INITIAL_REVIEW has children to review. The initial review
 * lists its sections and items, so without children it has nothing to show.
 */
public class InitialReviewValidationVisitor implements ValidationVisitor {
	private final List<NodeFault> faults = new ArrayList<NodeFault>();

	public boolean enter(final AttributeKey attributeKey) {
		Validator.notNull("attributeKey", attributeKey);

		return true;
	}

	/**
	 * Returning true lets the dispatcher walk into every node, so each assessment and section is
	 * reached.
	 */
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
		// childCount counts direct children only, and a reference child counts too, so a section
		// whose sole child is a sectionref passes.
		if ((NodeType.ASSESSMENT.equals(type) || NodeType.SECTION.equals(type))
				&& (contentNode.getLocalAttribute(AttributeKey.INITIAL_REVIEW) != null)
				&& (contentNode.childCount() == 0)) {
			faults.add(new NodeFault(true, "Initial review of '" + contentNode.getName()
					+ "' has nothing to review: it holds no sections or items."));
		}

		return true;
	}
}
