package com.dorlera.exam.compiler.treevalidation;

import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeFault;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.NodeValidator;

/**
 * Rule: within one assessment or object bank an item is referenced as content only once. A second
 * reference clones it, and the candidate would meet the same item twice. References held in
 * attributes (cross references, metadata) are not deliveries and are not counted.
 */
public class CloneReferenceValidationVisitor implements ValidationVisitor {
	private final List<NodeFault> faults = new ArrayList<NodeFault>();
	private final Set<String> referencedItems = new HashSet<String>();
	private int attributeDepth;
	private int nodeDepth;
	private String entryPointName;

	public boolean enter(final AttributeKey attributeKey) {
		Validator.notNull("attributeKey", attributeKey);

		attributeDepth++;
		return true;
	}

	public boolean enter(final ContentNode contentNode) {
		Validator.notNull("ContentNode", contentNode);

		// Each entry point starts its own count.
		if (nodeDepth++ == 0) {
			referencedItems.clear();
			entryPointName = contentNode.getName();
		}
		if ((attributeDepth == 0) && NodeType.REFERENCE.equals(contentNode.getType())
				&& NodeType.ITEM.equals(contentNode.getContentType())
				&& !referencedItems.add(contentNode.getContentName())) {
			faults.add(new NodeFault(true, "Item '" + contentNode.getContentName()
					+ "' is referenced more than once in '" + entryPointName + "'."));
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
		nodeDepth--;
		return true;
	}
}
