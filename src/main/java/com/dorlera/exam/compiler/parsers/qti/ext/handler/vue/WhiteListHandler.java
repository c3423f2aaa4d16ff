package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.xml.Element;

/**
 * This is a <code>QTIHandler</code> implementation for the white list
 * element.  It performs no work itself; the entries are handled by
 * <code>WhiteListEntryHandler</code>.
 */
public class WhiteListHandler extends BaseQTIHandler
{
	public WhiteListHandler(final String elementName)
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
	
	/**
	 * Nothing to finish here. The entries already sit on the web material node's
	 * WHITE_LIST_ENTRIES list, filled as each entry closed.
	 */
	@Override
	public void close(final Element element, final QTIParserContext context, final Logger logger)
	{
	}
}
