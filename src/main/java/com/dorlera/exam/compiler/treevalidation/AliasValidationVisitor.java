/*
 * Checks outcome-variable aliases across all evaluators met during a tree walk and records a fault
 * whenever an alias clashes in case with an earlier alias or variable name. Only
 * leave(ContentNode) does work: it hands a node's evaluator array to processEvaluators, which
 * calls checkValid for each aliased variable. The two name lists persist for the visitor's
 * lifetime, so every node visited by one instance is checked against every earlier one. Faults
 * build up the same way and are read back through getNodeFaults.
 */
package com.dorlera.exam.compiler.treevalidation;

import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.List;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.EvaluationEngineType;
import vue.exam.core.content.NodeFault;
import vue.exam.core.content.NodeValidator;
import vue.exam.core.util.CaseInsensitiveStringWrapper;

public class AliasValidationVisitor implements ValidationVisitor {
	/**
	 * Names and aliases are kept in order of first sighting; lookups use the wrapper's equals,
	 * while clashes are found by comparing the exact stored text.
	 */
	private final ArrayList<CaseInsensitiveStringWrapper> variableNameCollection;
	private final ArrayList<CaseInsensitiveStringWrapper> variableAliasCollection;
	private final List<NodeFault> faults = new ArrayList<NodeFault>();

	public AliasValidationVisitor() {
		variableAliasCollection = new ArrayList<CaseInsensitiveStringWrapper>();
		variableNameCollection = new ArrayList<CaseInsensitiveStringWrapper>();
	}

	public boolean enter(final AttributeKey attributeKey) {
		Validator.notNull("attributeKey", attributeKey);

		return true;
	}

	public boolean enter(final ContentNode contentNode) {
		Validator.notNull("ContentNode", contentNode);

		return true;
	}

	/**
	 * Copies the collected faults into an array; when the passed array is too short, toArray
	 * allocates one sized to the list.
	 */
	public NodeFault[] getNodeFaults() {
		return faults.toArray(NodeValidator.EMPTY_FAULT_LIST);
	}

	public boolean leave(final AttributeKey attributeKey) {
		return true;
	}

	/**
	 * Nodes with no EVALUATOR attribute, or an empty one, are skipped; this method returns true in
	 * every case.
	 */
	public boolean leave(final ContentNode contentNode) {
		final ContentNode[] evaluatorNodes = (ContentNode[]) contentNode
				.getAttribute(AttributeKey.EVALUATOR);
		if ((evaluatorNodes != null) && (evaluatorNodes.length > 0)) {
			processEvaluators(contentNode, evaluatorNodes);
		}

		return true;
	}

	private void processEvaluators(final ContentNode parentNode,
			final ContentNode[] evaluatorNodes) {
		for (final ContentNode evaluation : evaluatorNodes) {
			final ContentNode evalParams = (ContentNode) evaluation
					.getAttribute(AttributeKey.EVALUATION_PARAMETERS);
			if (evalParams == null) {
				// Abort - no work to do.
			} else {
				final EvaluationEngineType engine = (EvaluationEngineType) evaluation
						.getAttribute(AttributeKey.EVALUATION_ENGINE);
				if (engine == null) {
					// Abort - Can't determine which evaluation engine is
					// involved.
				} else {
					// Process each outcome variable for this evaluation.
					for (final ContentNode variableNode : (ContentNode[]) evaluation
							.getAttribute(AttributeKey.OUTCOME_VARIABLES)) {
						final String varName = (String) variableNode
								.getAttribute(AttributeKey.VARIABLE_NAME);
						final String varAlias = (String) variableNode
								.getAttribute(AttributeKey.VARIABLE_ALIAS);
						// Variables without a name are ignored; a named variable without an alias
						// only records its name, and repeated names are appended again.
						if (varName != null) {
							if (varAlias != null) {
								final CaseInsensitiveStringWrapper name = new CaseInsensitiveStringWrapper(
										varName);
								final CaseInsensitiveStringWrapper alias = new CaseInsensitiveStringWrapper(
										varAlias);
								if (!checkValid(name, alias)) {
									final StringBuilder error = new StringBuilder(
											"Alias '");
									error.append(varAlias)
											.append("' on variable '")
											.append(varName)
											.append("' for node '")
											.append(parentNode.getName())
											.append("' is invalid as it is previously defined as a variable name")
											.append(" or alias with a different case.");
									// The fault names the parent node; the loop carries on, so one
									// node can collect several faults.
									this.faults.add(new NodeFault(true, error
											.toString()));
								}
							} else {
								variableNameCollection
										.add(new CaseInsensitiveStringWrapper(
												varName));
							}

						}
					}
				}
			}
		}
	}

	/**
	 * Returns false when the alias matches a stored alias or stored name whose exact text differs,
	 * e.g. a stored alias "Score" then alias "score", or an unaliased variable "total" then alias
	 * "Total".
	 */
	private boolean checkValid(CaseInsensitiveStringWrapper variableName,
			CaseInsensitiveStringWrapper alias) {

		// Add the first instance of a variable name encountered.
		if (this.variableNameCollection.isEmpty()) {
			this.variableNameCollection.add(variableName);
		}

		// An alias may be reused, but only with the same case.
		if (this.variableAliasCollection.contains(alias)) {
			final CaseInsensitiveStringWrapper tempAlias = this.variableAliasCollection
					.get(this.variableAliasCollection.indexOf(alias));
			if (!tempAlias.toString().equals(alias.toString())) {
				return false;
			}
		} else {
			this.variableAliasCollection.add(alias);
		}

		// Check the alias against past variable names as well.
		if (this.variableNameCollection.contains(alias)) {
			final CaseInsensitiveStringWrapper tempVarName = this.variableNameCollection
					.get(this.variableNameCollection.indexOf(alias));
			if (!tempVarName.toString().equals(alias.toString())) {
				return false;
			}
		} else if (!this.variableNameCollection.contains(variableName)) {
			this.variableNameCollection.add(variableName);
		}

		return true;
	}
}
