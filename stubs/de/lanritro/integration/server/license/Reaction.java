/*
 * Stand-in for the integration server's licence API, which can't be had here.
 */
package de.lanritro.integration.server.license;

public enum Reaction {
	/** Log the violation as a warning and go on. */
	Log
}
