package com.dorlera.exam.compiler.treevalidation;

import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeFault;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.NodeValidator;

/**
 * Rule: each reference an assessment, section or object bank holds as a child (a sectionref or
 * itemref by its linkrefid) leads to a section, an item or an object bank. A reference to anything
 * else, or to no content at all, points nowhere the exam can deliver.
 */
public class LinkRefIdValidationVisitor implements ValidationVisitor {
	private static final List<NodeType> PARENTS = Arrays.asList(NodeType.ASSESSMENT,
			NodeType.SECTION, NodeType.OBJECT_BANK);
	private static final List<NodeType> TARGETS = Arrays.asList(NodeType.SECTION, NodeType.ITEM,
			NodeType.OBJECT_BANK);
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
		if (PARENTS.contains(contentNode.getType())) {
			for (final ContentNode child : contentNode.getChildren()) {
				if (NodeType.REFERENCE.equals(child.getType())
						&& ((child.getContentKey() == null) || !TARGETS.contains(child.getContentType()))) {
					faults.add(new NodeFault(true, "Reference to '" + child.getContentName() + "' in '"
							+ contentNode.getName() + "' does not lead to a section, item or object bank."));
				}
			}
		}

		return true;
	}
}
