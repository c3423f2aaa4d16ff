package com.dorlera.exam.compiler.treevalidation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * Marks a handler method as an accessibility check, run with the element and the logger when the
 * element closes and AccessibilityValidationEnabled is set. check() names the check for the log.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AccessibilityCheck {
	String check();
}
