package com.dorlera.exam.compiler.parsers.qti.util;

import vue.exam.core.content.OnNavigateOption;

/**
 * Converts text to the {@code OnNavigateOption} with that name, ignoring case.
 */
public final class OnNavigateOptionConstructor extends EnumConstructor<OnNavigateOption>
{
	public OnNavigateOptionConstructor()
	{
		super(OnNavigateOption.class);
	}
}
