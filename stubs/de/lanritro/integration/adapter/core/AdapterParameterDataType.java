/*
 * Stand-in for the integration server's adapter API, which can't be had here.
 */
package de.lanritro.integration.adapter.core;

public enum AdapterParameterDataType {
	STRING, INTEGER, BOOLEAN, ARRAY
}
