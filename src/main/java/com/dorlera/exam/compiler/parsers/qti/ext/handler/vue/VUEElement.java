package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

/**
 * The pearsonvue elements that QTIElement does not list.
 */
public enum VUEElement
{
	LOFT("pearsonvue:loft"),
	WHITE_LIST_ENTRY("pearsonvue:white_list_entry");

	private final String qName;

	VUEElement(String qName)
	{
		this.qName = qName;
	}

	/**
	 * The element name, prefix included.
	 */
	@Override
	public String toString()
	{
		return this.qName;
	}
}
