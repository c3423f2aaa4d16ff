package com.dorlera.exam.compiler.treevalidation;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

/**
 * Rule: a section that draws a random number of its children (a SELECTION with a
 * SELECTION_NUMBER) does not mix EXPERIMENTAL and scored items, since the draw could then deliver
 * experimental items in place of scored ones and change how many items count.
 */
public class RandomExperimentalContentValidationVisitor extends ExperimentalContentValidationVisitor {
	@Override
	protected String checkSection(final ContentNode section, final ContentNode selection, final int experimental,
			final int scored) {
		if ((selection != null) && (selection.getLocalAttribute(AttributeKey.SELECTION_NUMBER) != null)
				&& (experimental > 0) && (scored > 0)) {
			return "Section '" + section.getName() + "' draws its items at random but mixes experimental and scored items.";
		}
		return null;
	}
}
