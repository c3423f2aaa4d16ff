/*
 * Checks each node as it is left and records a NodeFault for every repeated accommodation name on
 * it. The enter methods only pass their argument to Validator.notNull. Faults from every node the
 * visitor leaves collect in one list, which getNodeFaults returns as an array.
 */
package com.dorlera.exam.compiler.treevalidation;

import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.List;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeFault;
import vue.exam.core.content.NodeValidator;
import vue.exam.core.util.CaseInsensitiveStringWrapper;

/**
 * Rule: the accommodations of an assessment (ACCOMMODATIONS) have distinct names, ignoring case.
 * An accommodation is chosen by name, so two that differ only in case could not be told apart.
 */
public class AccommodationValidationVisitor implements ValidationVisitor {
	/**
	 * Nothing here clears the list, so one instance keeps faults from every node it leaves.
	 */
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
		// The cast expects the ACCOMMODATIONS attribute to hold a String[]. A null value skips the
		// check.
		final String[] accommodations = (String[]) contentNode
				.getLocalAttribute(AttributeKey.ACCOMMODATIONS);
		if (accommodations != null) {
			final List<CaseInsensitiveStringWrapper> names = new ArrayList<CaseInsensitiveStringWrapper>();
			for (final String accommodation : accommodations) {
				final CaseInsensitiveStringWrapper name = new CaseInsensitiveStringWrapper(accommodation);
				// contains compares through the wrapper's equals. With the names "Extra Time",
				// "extra time" and "EXTRA TIME", the last two each add one fault, one for each
				// later repeat.
				if (names.contains(name)) {
					faults.add(new NodeFault(true, "Accommodation '" + accommodation + "' of '"
							+ contentNode.getName() + "' is defined more than once (names are compared ignoring case)."));
				}
				names.add(name);
			}
		}

		return true;
	}
}
