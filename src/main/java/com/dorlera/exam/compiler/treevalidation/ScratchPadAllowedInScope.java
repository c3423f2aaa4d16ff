package com.dorlera.exam.compiler.treevalidation;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.NodeType;

/**
 * The scratch pad (SCRATCH_PAD) is offered for a whole assessment, a section or an item, so it may
 * be set on those and nowhere else.
 */
public class ScratchPadAllowedInScope implements AttributeScopeValidationVisitor.Scope {
	public AttributeKey getAttributeKey() {
		return AttributeKey.SCRATCH_PAD;
	}

	public boolean isAllowedIn(final NodeType nodeType) {
		return NodeType.ASSESSMENT.equals(nodeType) || NodeType.SECTION.equals(nodeType)
				|| NodeType.ITEM.equals(nodeType);
	}
}
