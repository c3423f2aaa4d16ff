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
 * Rule: stored files carry their payload. A graphic holds its image data (GRAPHIC_DATA) or a
 * SOURCE to load it from; a support file and the custom resource container hold FILE_DATA.
 */
public class PayloadValidationVisitor implements ValidationVisitor {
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
		// Graphics used inline are stored without a name.
		final String name = (contentNode.getName() == null) ? "" : " '" + contentNode.getName() + "'";
		if (NodeType.GRAPHIC.equals(type)) {
			if ((contentNode.getLocalAttribute(AttributeKey.GRAPHIC_DATA) == null)
					&& (contentNode.getLocalAttribute(AttributeKey.SOURCE) == null)) {
				faults.add(new NodeFault(true, "Graphic" + name + " has neither image data nor a source."));
			}
		} else if (NodeType.SUPPORT_FILE.equals(type)
				|| NodeType.CUSTOM_RESOURCE_CONTAINER.equals(type)) {
			if (contentNode.getLocalAttribute(AttributeKey.FILE_DATA) == null) {
				faults.add(new NodeFault(true, type.getLabel() + name + " has no file data."));
			}
		}

		return true;
	}
}
