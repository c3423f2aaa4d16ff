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
 * Rule: the items a node names in an attribute (each entry of ITEM_REFERENCES) are items. Every
 * entry holds in ITEM a reference to content of type ITEM; the item cross reference is built from
 * them.
 */
public class NDAItemsValidationVisitor implements ValidationVisitor {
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
		final ContentNode[] itemReferences = (ContentNode[]) contentNode
				.getLocalAttribute(AttributeKey.ITEM_REFERENCES);
		if (itemReferences != null) {
			for (final ContentNode itemReference : itemReferences) {
				final ContentNode item = (ContentNode) itemReference.getLocalAttribute(AttributeKey.ITEM);
				if ((item == null) || !NodeType.ITEM.equals(item.getContentType())) {
					faults.add(new NodeFault(true, "An item reference of " + contentNode.getType().getLabel()
							+ ((contentNode.getName() == null) ? "" : " '" + contentNode.getName() + "'")
							+ " does not name an item."));
				}
			}
		}

		return true;
	}
}
