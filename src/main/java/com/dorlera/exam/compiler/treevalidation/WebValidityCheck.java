/*
 * Annotation that tags a method or type with one Check; each constant carries its fixed list of
 * accepted strings, which can be tested case-insensitively or formatted for messages.
 */
package com.dorlera.exam.compiler.treevalidation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * Marks a method or type with the web validity check it applies.
 */
@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface WebValidityCheck {
	Check check();

	public enum Check {
		FIELD_LABEL("reporting_groups"), SCORE_MODEL("SumOfScores", "Scaled",
				"Mapped", "PassFail"), MAPPING_SCALE("Nominal"), ORDER_TYPE(
				"Sequential", "Random"), RESPONSE_EXTENSION("dragdrop");

		Check(String... args) {
			possibleValues = args;
		}

		String[] possibleValues;

		/**
		 * A null value gives false, since equalsIgnoreCase(null) is false.
		 */
		public boolean contains(final String value) {
			for (String val : this.possibleValues) {
				if (val.equalsIgnoreCase(value)) {
					return true;
				}
			}
			return false;
		}

		public String printAllowedValues() {
			String allowed = "(";
			for (String val : this.possibleValues) {
				allowed += val + " | ";
			}
			// Drops the trailing " | " separator, so ORDER_TYPE prints "(Sequential | Random)".
			allowed = allowed.substring(0, allowed.length() - 3);
			allowed += ")";
			return allowed;
		}
	}
}
