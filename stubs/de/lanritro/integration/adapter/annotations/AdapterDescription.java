/*
 * Stand-in for the integration server's adapter API, which can't be had here.
 */
package de.lanritro.integration.adapter.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AdapterDescription {
	String displayName();

	String category();

	String description();

	Class<?> configurationBeanClass() default Object.class;

	String version();
}
