package com.dorlera.exam.compiler.parsers.qti.util;

import vue.exam.driver.ui.util.Anchor;

/**
 * Converts text to the {@code Anchor} with that name, ignoring case.
 */
public final class AnchorConstructor extends EnumConstructor<Anchor>
{
	public AnchorConstructor()
	{
		super(Anchor.class);
	}
}
