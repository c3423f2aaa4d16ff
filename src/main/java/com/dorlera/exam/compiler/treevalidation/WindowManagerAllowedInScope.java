package com.dorlera.exam.compiler.treevalidation;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.NodeType;

/**
 * The window manager (WINDOW_MANAGER) arranges the candidate's windows for the whole exam, so it
 * may be set on an assessment only.
 */
public class WindowManagerAllowedInScope implements AttributeScopeValidationVisitor.Scope {
	public AttributeKey getAttributeKey() {
		return AttributeKey.WINDOW_MANAGER;
	}

	public boolean isAllowedIn(final NodeType nodeType) {
		return NodeType.ASSESSMENT.equals(nodeType);
	}
}
