package com.dorlera.exam.compiler.treevalidation;

import com.dorlera.util.Validator;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeFault;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.NodeValidator;

/**
 * Rule: a LOFT ordering (LOFT_ORDERING_PARAMETERS) carries LOFT_SETTINGS that name at least one
 * constraint, an element inside the LOFT element. Without one the engine has nothing to assemble a
 * form by.
 */
public class LOFTValidationVisitor implements ValidationVisitor {
	private final List<NodeFault> faults = new ArrayList<NodeFault>();
	/** The nodes entered and not yet left, to name the owner of a LOFT ordering. */
	private final List<ContentNode> path = new ArrayList<ContentNode>();

	public boolean enter(final AttributeKey attributeKey) {
		Validator.notNull("attributeKey", attributeKey);

		return true;
	}

	public boolean enter(final ContentNode contentNode) {
		Validator.notNull("ContentNode", contentNode);

		path.add(contentNode);
		return true;
	}

	public NodeFault[] getNodeFaults() {
		return faults.toArray(NodeValidator.EMPTY_FAULT_LIST);
	}

	public boolean leave(final AttributeKey attributeKey) {
		return true;
	}

	public boolean leave(final ContentNode contentNode) {
		path.remove(path.size() - 1);
		if (NodeType.LOFT_ORDERING_PARAMETERS.equals(contentNode.getType())
				&& !hasConstraint((String) contentNode.getLocalAttribute(AttributeKey.LOFT_SETTINGS))) {
			String owner = null;
			for (int i = path.size() - 1; (owner == null) && (i >= 0); i--) {
				owner = path.get(i).getName();
			}
			faults.add(new NodeFault(true, "The LOFT settings of '" + owner
					+ "' name no constraint; LOFT needs at least one to assemble a form."));
		}

		return true;
	}

	/**
	 * Settings that are missing or not well-formed name no constraint either.
	 */
	private static boolean hasConstraint(final String settings) {
		if (settings == null) {
			return false;
		}
		try {
			final NodeList children = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(settings))).getDocumentElement().getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
					return true;
				}
			}
		} catch (final Exception ignored) {
			// Falls through: unreadable settings hold no constraint.
		}
		return false;
	}
}
