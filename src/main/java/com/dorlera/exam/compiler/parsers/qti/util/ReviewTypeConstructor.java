package com.dorlera.exam.compiler.parsers.qti.util;

import vue.exam.core.content.ReviewType;

/**
 * Converts text to the {@code ReviewType} with that name, ignoring case.
 */
public final class ReviewTypeConstructor extends EnumConstructor<ReviewType>
{
	public ReviewTypeConstructor()
	{
		super(ReviewType.class);
	}
}
