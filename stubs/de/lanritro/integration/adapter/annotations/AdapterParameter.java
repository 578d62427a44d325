/*
 * Stand-in for the integration server's adapter API, which can't be had here.
 */
package de.lanritro.integration.adapter.annotations;

import de.lanritro.integration.adapter.core.AdapterParameterDataType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a configuration field that the server fills, matched by displayName. An empty
 * defaultValue means there is none.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AdapterParameter {
	AdapterParameterDataType dataType();

	String displayName();

	String description();

	boolean optional();

	String defaultValue() default "";
}
