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
 * Rule: an attribute with a scope is set only on the node types its scope allows. Each Scope given
 * names one attribute key and the types it may be set on.
 */
public class AttributeScopeValidationVisitor implements ValidationVisitor {
	/**
	 * Where one attribute may be set.
	 */
	public interface Scope {
		AttributeKey getAttributeKey();

		boolean isAllowedIn(NodeType nodeType);
	}

	private final Scope[] scopes;
	private final List<NodeFault> faults = new ArrayList<NodeFault>();

	public AttributeScopeValidationVisitor(final Scope... scopes) {
		Validator.notNull("scopes", scopes);
		this.scopes = scopes.clone();
	}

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
		for (final Scope scope : scopes) {
			if ((contentNode.getLocalAttribute(scope.getAttributeKey()) != null)
					&& !scope.isAllowedIn(contentNode.getType())) {
				final String name = (contentNode.getName() == null) ? "" : " '" + contentNode.getName() + "'";
				faults.add(new NodeFault(true, "Attribute '" + scope.getAttributeKey() + "' is not allowed on "
						+ contentNode.getType().getLabel() + name + "."));
			}
		}

		return true;
	}
}
