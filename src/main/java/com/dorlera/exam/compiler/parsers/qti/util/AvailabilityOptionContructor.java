package com.dorlera.exam.compiler.parsers.qti.util;

import vue.exam.core.content.AvailabilityOption;

/**
 * Converts text to the {@code AvailabilityOption} with that name, ignoring case.
 */
public final class AvailabilityOptionContructor extends EnumConstructor<AvailabilityOption>
{
	public AvailabilityOptionContructor()
	{
		super(AvailabilityOption.class);
	}
}
