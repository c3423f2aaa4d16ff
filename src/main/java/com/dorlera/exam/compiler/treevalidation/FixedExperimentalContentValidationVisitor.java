package com.dorlera.exam.compiler.treevalidation;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

/**
 * Rule: a section delivered in fixed order (its SELECTION draws no SELECTION_NUMBER and does not
 * order at random) does not hold only EXPERIMENTAL items. Its place in the form is fixed, so a
 * candidate would learn that the whole section is unscored.
 */
public class FixedExperimentalContentValidationVisitor extends ExperimentalContentValidationVisitor {
	@Override
	protected String checkSection(final ContentNode section, final ContentNode selection, final int experimental,
			final int scored) {
		final boolean random = (selection != null)
				&& ((selection.getLocalAttribute(AttributeKey.SELECTION_NUMBER) != null)
						|| "Random".equalsIgnoreCase(String.valueOf(selection.getLocalAttribute(AttributeKey.ORDERING_TYPE))));
		if (!random && (experimental > 0) && (scored == 0)) {
			return "Section '" + section.getName() + "' is delivered in fixed order but holds only experimental items.";
		}
		return null;
	}
}
