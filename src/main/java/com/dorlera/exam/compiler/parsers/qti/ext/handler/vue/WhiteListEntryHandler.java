package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.xml.Element;

import java.util.List;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

/**
 * This is a <code>QTIHandler</code> implementation responsible for handling
 * white list entries.  On close, the element's PCData (a URL pattern) is added
 * to the <code>WHITE_LIST_ENTRIES</code> list of the current
 * <code>ContentNode</code>, unless the pattern consists only of '*' characters.
 */
public class WhiteListEntryHandler extends BaseQTIHandler
{
	public WhiteListEntryHandler(final String elementName)
	{
		super(elementName);
	}

	@Override
	protected void updateDocumentation(final QTIDocumentation documentation)
	{
	}
	
	@Override
	public void open(final Element element, final QTIParserContext context, final Logger logger)
	{
	}
	
	@Override
	public void close(final Element element, final QTIParserContext context, final Logger logger)
	{
		// Expects the current node to carry the WHITE_LIST_ENTRIES list set by WebMaterialHandler;
		// without it the add fails with a NullPointerException.
		final ContentNode wmNode = context.getCurrentContentNode();
		final List<String> whiteListEntries =
			(List<String>) wmNode.getAttribute(AttributeKey.WHITE_LIST_ENTRIES);
		final String url = element.getPCData();
		// Set on the first character that is not '*'. "*" and "***" leave it false, and so does an
		// empty entry, since the loop never runs.
		boolean notAllAreStars = false;
		for (char c : url.toCharArray())
		{
			if (c != '*')
			{
				notAllAreStars = true;
				break;
			}
		}
		// A rejected entry is logged and skipped, and parsing goes on. Duplicates are added again.
		if (!notAllAreStars)
			logger.error("\"" + url + "\" is not a valid white list entry.  You cannot permit all URLs.");
		else
			whiteListEntries.add(url);
	}
}
