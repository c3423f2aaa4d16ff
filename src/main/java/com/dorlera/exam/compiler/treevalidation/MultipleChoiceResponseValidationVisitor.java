/*
 * Looks at plugin response items on leave and adds a fault to the shared list when a
 * LOGICAL_IDENTIFIER response has fewer than two distinct RESPONSES values. Enters and leaves
 * always return true, so the walk is never cut short.
 */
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
import vue.exam.driver.control.items.ResponseType;

/**
 * Rule: a multiple-choice response (a response item whose RESPONSE_TYPE is LOGICAL_IDENTIFIER)
 * offers at least two different choices: RESPONSES whose VALUEs differ.
 */
public class MultipleChoiceResponseValidationVisitor implements ValidationVisitor {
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
		// String.valueOf turns a missing RESPONSE_TYPE into "null", which never equals the enum's
		// text, so items with no response type are skipped.
		if (NodeType.PLUGIN_RESPONSE_ITEM.equals(contentNode.getType())
				&& ResponseType.LOGICAL_IDENTIFIER.toString().equals(
						String.valueOf(contentNode.getLocalAttribute(AttributeKey.RESPONSE_TYPE)))) {
			// The set removes duplicates by equals, and a null VALUE counts as one distinct
			// choice: values A, A, null give size 2 and pass.
			final Set<Object> values = new HashSet<Object>();
			final ContentNode[] responses = (ContentNode[]) contentNode.getLocalAttribute(AttributeKey.RESPONSES);
			// Without RESPONSES the set stays empty, so the fault reports 0 choices.
			if (responses != null) {
				for (final ContentNode response : responses) {
					values.add(response.getLocalAttribute(AttributeKey.VALUE));
				}
			}
			// Values A and A collapse to size 1 here, which adds a fault.
			if (values.size() < 2) {
				faults.add(new NodeFault(true, "Multiple-choice response '" + contentNode.getName()
						+ "' offers " + values.size() + " different choice(s); it needs at least two."));
			}
		}

		return true;
	}
}
