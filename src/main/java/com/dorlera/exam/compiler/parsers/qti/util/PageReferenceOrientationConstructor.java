package com.dorlera.exam.compiler.parsers.qti.util;

import vue.exam.core.content.PageReferenceOrientation;

/**
 * Converts text to the {@code PageReferenceOrientation} with that name, ignoring case.
 */
public final class PageReferenceOrientationConstructor extends EnumConstructor<PageReferenceOrientation>
{
	public PageReferenceOrientationConstructor()
	{
		super(PageReferenceOrientation.class);
	}
}
