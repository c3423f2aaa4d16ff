package com.dorlera.exam.compiler.parsers.qti.util;

import vue.exam.core.content.ModeOption;

/**
 * Converts text to the {@code ModeOption} with that name, ignoring case.
 */
public final class ModeOptionConstructor extends EnumConstructor<ModeOption>
{
	public ModeOptionConstructor()
	{
		super(ModeOption.class);
	}
}
