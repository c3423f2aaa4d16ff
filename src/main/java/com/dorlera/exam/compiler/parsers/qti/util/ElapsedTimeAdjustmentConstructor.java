package com.dorlera.exam.compiler.parsers.qti.util;

import vue.exam.core.content.ElapsedTimeAdjustmentType;

/**
 * Converts text to the {@code ElapsedTimeAdjustmentType} with that name, ignoring case.
 */
public final class ElapsedTimeAdjustmentConstructor extends EnumConstructor<ElapsedTimeAdjustmentType>
{
	public ElapsedTimeAdjustmentConstructor()
	{
		super(ElapsedTimeAdjustmentType.class);
	}
}
