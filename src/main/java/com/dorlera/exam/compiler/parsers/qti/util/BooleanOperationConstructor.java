package com.dorlera.exam.compiler.parsers.qti.util;

import vue.exam.core.content.BooleanOperation;

/**
 * Converts text to the {@code BooleanOperation} with that name, ignoring case.
 */
public final class BooleanOperationConstructor extends EnumConstructor<BooleanOperation>
{
	public BooleanOperationConstructor()
	{
		super(BooleanOperation.class);
	}
}
