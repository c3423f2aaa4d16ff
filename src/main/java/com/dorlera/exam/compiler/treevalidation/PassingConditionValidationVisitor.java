/*
 * On leave, reads the EVALUATOR evaluations held by any node and adds one fault for each
 * evaluation whose parameters are of the PassFail type but lack PASSING_SCORE. Evaluations with no
 * parameters, or with parameters of another score model, are ignored. The visitor always lets the
 * walk continue and keeps its faults across dispatches.
 */
package com.dorlera.exam.compiler.treevalidation;

import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.List;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeFault;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.NodeValidator;
import vue.exam.core.content.ScoreModel;

/**
 * Rule: a pass/fail evaluation states its passing condition. An evaluation with the PassFail score
 * model needs a passing score (processing_parameter "passing_score", PASSING_SCORE) among its
 * EVALUATION_PARAMETERS, or it cannot decide a pass.
 */
public class PassingConditionValidationVisitor implements ValidationVisitor {
	/**
	 * This is the node type that PassFail parameter nodes carry. It is looked up once, when the
	 * class loads, and compared with each parameters node's type.
	 */
	private static final NodeType PASS_FAIL_PARAMETERS = ScoreModel.fromString("PassFail").getNodeType();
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
		// Any node type may hold EVALUATOR, so this runs for every node that is left, not only
		// assessments or sections.
		final ContentNode[] evaluatorNodes = (ContentNode[]) contentNode
				.getLocalAttribute(AttributeKey.EVALUATOR);
		if (evaluatorNodes != null) {
			for (final ContentNode evaluation : evaluatorNodes) {
				final ContentNode parameters = (ContentNode) evaluation
						.getLocalAttribute(AttributeKey.EVALUATION_PARAMETERS);
				// Only whether PASSING_SCORE is present is checked, not its value. Two PassFail
				// evaluations without a score on one node give two faults.
				if ((parameters != null) && PASS_FAIL_PARAMETERS.equals(parameters.getType())
						&& (parameters.getLocalAttribute(AttributeKey.PASSING_SCORE) == null)) {
					faults.add(new NodeFault(true, "The PassFail evaluation of '" + contentNode.getName()
							+ "' has no passing condition: set the passing_score processing parameter."));
				}
			}
		}

		return true;
	}
}
