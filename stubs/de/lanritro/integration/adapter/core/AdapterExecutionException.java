/*
 * Stand-in for the integration server's adapter API, which can't be had here.
 */
package de.lanritro.integration.adapter.core;

/**
 * Thrown by an operation that fails; the server reports it as the step's failure.
 */
public class AdapterExecutionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AdapterExecutionException(String message) {
		super(message);
	}
}
