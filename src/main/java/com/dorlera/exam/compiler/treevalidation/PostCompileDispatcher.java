package com.dorlera.exam.compiler.treevalidation;

import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentDictionary;
import vue.exam.core.content.ContentKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.ExamStoreException;
import vue.exam.core.content.NodeType;
import vue.exam.core.dispatch.Dispatcher;

/**
 * Walks a node depth first for a visitor: enter the node, then each of its attribute keys (enter,
 * the content nodes the value holds, leave), then its children, then leave the node. A reference is
 * entered itself, and the content it names, read through the dictionary, is walked inside it. Each
 * stored node is walked once per dispatch, so shared content and cycles end.
 */
public class PostCompileDispatcher implements Dispatcher<ContentNode, ValidationVisitor> {
	private final ContentDictionary dictionary;

	public PostCompileDispatcher(final ContentDictionary dictionary) {
		Validator.notNull("dictionary", dictionary);
		this.dictionary = dictionary;
	}

	public void dispatch(final ContentNode node, final ValidationVisitor visitor)
			throws ExamStoreException {
		Validator.notNull("node", node);
		Validator.notNull("visitor", visitor);
		walk(node, visitor, new HashSet<ContentKey>());
	}

	/**
	 * Returns false once a leave has asked to end the walk.
	 */
	private boolean walk(final ContentNode node, final ValidationVisitor visitor,
			final Set<ContentKey> visited) throws ExamStoreException {
		final boolean reference = NodeType.REFERENCE.equals(node.getType());
		// A stored node already walked in this dispatch is skipped whole.
		if (!reference && (node.getKey() != null) && !visited.add(node.getKey())) {
			return true;
		}
		if (!visitor.enter(node)) {
			return true;
		}
		if (reference) {
			final ContentNode content = dictionary.lookup(node);
			if ((content != null) && !walk(content, visitor, visited)) {
				return false;
			}
		} else {
			for (final Map.Entry<Object, Object> entry : node.getAttributeMap().entrySet()) {
				if ((entry.getKey() instanceof AttributeKey)
						&& !walkAttribute((AttributeKey) entry.getKey(), entry.getValue(), visitor, visited)) {
					return false;
				}
			}
			for (final ContentNode child : new ArrayList<ContentNode>(node.getChildren())) {
				if (!walk(child, visitor, visited)) {
					return false;
				}
			}
		}
		return visitor.leave(node);
	}

	private boolean walkAttribute(final AttributeKey key, final Object value,
			final ValidationVisitor visitor, final Set<ContentKey> visited) throws ExamStoreException {
		if (!visitor.enter(key)) {
			return true;
		}
		for (final ContentNode held : heldNodes(value)) {
			if (!walk(held, visitor, visited)) {
				return false;
			}
		}
		return visitor.leave(key);
	}

	/**
	 * The content nodes an attribute value holds: the node itself, or those in an array, a
	 * collection or a map's values.
	 */
	private static List<ContentNode> heldNodes(final Object value) {
		final Collection<?> values;
		if (value instanceof Object[]) {
			values = Arrays.asList((Object[]) value);
		} else if (value instanceof Collection) {
			values = (Collection<?>) value;
		} else if (value instanceof Map) {
			values = ((Map<?, ?>) value).values();
		} else {
			values = Arrays.asList(value);
		}
		final List<ContentNode> nodes = new ArrayList<ContentNode>();
		for (final Object held : values) {
			if (held instanceof ContentNode) {
				nodes.add((ContentNode) held);
			}
		}
		return nodes;
	}
}
