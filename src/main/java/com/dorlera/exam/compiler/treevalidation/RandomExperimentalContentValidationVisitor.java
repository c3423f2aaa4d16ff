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
 * Rule: a section that draws a random number of its children (a SELECTION with a
 * SELECTION_NUMBER) does not mix EXPERIMENTAL and scored items, since the draw could then deliver
 * experimental items in place of scored ones and change how many items count.
 */
public class RandomExperimentalContentValidationVisitor implements ValidationVisitor {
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
			if ((selection != null) && (selection.getLocalAttribute(AttributeKey.SELECTION_NUMBER) != null)
					&& (counts[0] > 0) && (counts[1] > 0)) {
				faults.add(new NodeFault(true, "Section '" + contentNode.getName()
						+ "' draws its items at random but mixes experimental and scored items."));
			}
		}

		return true;
	}
}
