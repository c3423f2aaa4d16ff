/*
 * Handles a WEB_MATERIAL element by making a page-component content node with a unique generated
 * name. On open it puts an empty request-parameter map and an empty white-list list on the current
 * node, then copies the element's attributes onto that node. WhiteListEntryHandler later adds URL
 * patterns to that list.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BasePageComponentHandler;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.PageComponentAccumulator;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * This is a <code>QTIHandler</code> implementation responsible for handling
 * WEB_MATERIAL elements.
 */
public final class WebMaterialHandler extends BasePageComponentHandler
{
	WebMaterialHandler(final String strategyName, final PageComponentAccumulator pageComponentAccumulator)
	{
		super(strategyName, pageComponentAccumulator, QTIElement.WEB_MATERIAL.toString());
	}

	@Override
	protected ContentNode makePageComponent(
			final Element element, final QTIParserContext context, final Logger log)
	{
		Validator.notNull("element", element);
		Validator.notNull("context", context);
		Validator.notNull("logger", log);
		// Each element gets a fresh generated name, so two web materials never share a node name.
		return context.makeContentNode(NodeType.WEB_MATERIAL, context.createUniqueNodeName());
	}

	/**
	 * No work on close; white-list entries have already been added to the list set in performOpen.
	 */
	@Override
	protected void performClose(
			final Element element, final QTIParserContext context, final Logger log)
	{
	}

	@Override
	protected void updateDocumentation(final QTIDocumentation documentation)
	{
	}

	@Override
	protected void performOpen(
			final Element element, final QTIParserContext context, final Logger log)
	{
		Validator.notNull("element", element);
		Validator.notNull("context", context);
		Validator.notNull("logger", log);
		final ContentNode wmNode = context.getCurrentContentNode();
		//
		// Request Parameters are stored in a HashMap.
		final HashMap<String, Object> requestParameters = new HashMap<String, Object>();
		// A new map is made for each element, so parameters from one web material never reach
		// another.
		context.setAttribute(wmNode, AttributeKey.REQUEST_PARAMETERS, requestParameters);
		//
		// White list entries are collected into this list by the entry handler.
		final List<String> whiteListEntries = new ArrayList<String>();
		context.setAttribute(wmNode, AttributeKey.WHITE_LIST_ENTRIES, whiteListEntries);
		// Element attributes are copied after the two collections are set.
		context.setAttributes(wmNode, element.getAttributes());
	}
}
