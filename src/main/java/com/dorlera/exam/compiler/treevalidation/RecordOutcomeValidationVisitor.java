/*
 * On leave, goes through each evaluation in a node's EVALUATOR and hands its OUTCOME_VARIABLES to
 * checkNames. checkNames adds one fault for each variable whose name, ignoring case, was already
 * seen in that same evaluation. Nodes or evaluations without these attributes are skipped. Enters
 * and leaves never stop the walk.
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
 * Rule: an evaluation records each of its outcome variables (OUTCOME_VARIABLES, the decvars) under
 * its VARIABLE_NAME, so no two outcome variables of one evaluation share a name, ignoring case.
 */
public class RecordOutcomeValidationVisitor implements ValidationVisitor {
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
		final ContentNode[] evaluatorNodes = (ContentNode[]) contentNode
				.getLocalAttribute(AttributeKey.EVALUATOR);
		// A node with no EVALUATOR attribute contributes nothing.
		if (evaluatorNodes != null) {
			for (final ContentNode evaluation : evaluatorNodes) {
				final ContentNode[] variables = (ContentNode[]) evaluation
						.getLocalAttribute(AttributeKey.OUTCOME_VARIABLES);
				if (variables != null) {
					checkNames(contentNode, variables);
				}
			}
		}

		return true;
	}

	/**
	 * A fresh name list is built for each evaluation, so the same name used in two different
	 * evaluations of one node is not a fault.
	 */
	private void checkNames(final ContentNode parentNode, final ContentNode[] variables) {
		final List<CaseInsensitiveStringWrapper> names = new ArrayList<CaseInsensitiveStringWrapper>();
		for (final ContentNode variable : variables) {
			// VARIABLE_NAME is read with getAttribute rather than getLocalAttribute, and it must
			// be a String. Variables with no name are skipped.
			final String varName = (String) variable.getAttribute(AttributeKey.VARIABLE_NAME);
			if (varName != null) {
				final CaseInsensitiveStringWrapper name = new CaseInsensitiveStringWrapper(varName);
				// The wrapper makes contains ignore case. For Score, score and SCORE, the first is
				// kept and the other two each add a fault.
				if (names.contains(name)) {
					faults.add(new NodeFault(true, "Outcome variable '" + varName + "' of node '"
							+ parentNode.getName() + "' is declared more than once; each outcome is recorded under its own name."));
				}
				// The name is added even when it is a repeat, so each further copy is still
				// reported.
				names.add(name);
			}
		}
	}
}
