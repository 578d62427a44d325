/*
 * Stand-in for the integration server's adapter API, which can't be had here.
 */
package de.lanritro.integration.adapter.core;

/**
 * The server calls init once, then one operation per step, then cleanup.
 */
public interface Adapter {
	void init(Status status, long actionId) throws AdapterException;

	Object getConfigurationBean();

	void cleanup() throws AdapterException;
}
