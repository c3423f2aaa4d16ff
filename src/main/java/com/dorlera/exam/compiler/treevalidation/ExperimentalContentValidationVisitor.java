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
 * The walk both experimental content rules share: it counts the EXPERIMENTAL and the scored items
 * each section holds as content, and hands each section with its counts to the rule.
 */
abstract class ExperimentalContentValidationVisitor implements ValidationVisitor {
	private final List<NodeFault> faults = new ArrayList<NodeFault>();
	/** For each open section: its count of experimental items, then of scored items. */
	private final List<int[]> sectionCounts = new ArrayList<int[]>();
	private int attributeDepth;

	public boolean enter(final AttributeKey attributeKey) {
		Validator.notNull("attributeKey", attributeKey);

		attributeDepth++;
		return true;
	}

	public boolean enter(final ContentNode contentNode) {
		Validator.notNull("ContentNode", contentNode);

		// Items and sections reached through attributes are not delivered as content here.
		if (attributeDepth == 0) {
			if (NodeType.SECTION.equals(contentNode.getType())) {
				sectionCounts.add(new int[2]);
			} else if (NodeType.ITEM.equals(contentNode.getType()) && !sectionCounts.isEmpty()) {
				final boolean experimental = Boolean.TRUE.equals(contentNode
						.getLocalAttribute(AttributeKey.EXPERIMENTAL));
				sectionCounts.get(sectionCounts.size() - 1)[experimental ? 0 : 1]++;
			}
		}
		return true;
	}

	public NodeFault[] getNodeFaults() {
		return faults.toArray(NodeValidator.EMPTY_FAULT_LIST);
	}

	public boolean leave(final AttributeKey attributeKey) {
		attributeDepth--;
		return true;
	}

	public boolean leave(final ContentNode contentNode) {
		if ((attributeDepth == 0) && NodeType.SECTION.equals(contentNode.getType())) {
			final int[] counts = sectionCounts.remove(sectionCounts.size() - 1);
			final ContentNode selection = (ContentNode) contentNode.getLocalAttribute(AttributeKey.SELECTION);
			final String fault = checkSection(contentNode, selection, counts[0], counts[1]);
			if (fault != null) {
				faults.add(new NodeFault(true, fault));
			}
		}

		return true;
	}

	/**
	 * Judges one section by its SELECTION (null when it has none) and its counts of experimental
	 * and scored items; gives the fault's description, or null when the section keeps the rule.
	 */
	protected abstract String checkSection(ContentNode section, ContentNode selection, int experimental, int scored);
}
