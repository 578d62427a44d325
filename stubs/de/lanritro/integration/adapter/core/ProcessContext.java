/*
 * Stand-in for the integration server's adapter API, which can't be had here.
 */
package de.lanritro.integration.adapter.core;

import de.lanritro.integration.engine.context.api.EngineContext;

/**
 * Hands the adapters the engine context of the run in progress.
 */
public final class ProcessContext {
	private static EngineContext engineContext = new EngineContext();

	private ProcessContext() {
	}

	public static EngineContext getEngineContext() {
		return engineContext;
	}

	/**
	 * Called by the server when a run starts.
	 */
	public static void setEngineContext(EngineContext context) {
		engineContext = context;
	}
}
