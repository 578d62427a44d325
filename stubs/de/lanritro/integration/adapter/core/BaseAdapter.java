/*
 * Stand-in for the integration server's adapter API, which can't be had here.
 */
package de.lanritro.integration.adapter.core;

import de.lanritro.x4.server.project.ProjectExplorer;

/**
 * Keeps the status given to init. The adapter itself is its configuration bean.
 */
public abstract class BaseAdapter implements Adapter {
	private Status status;

	@Override
	public void init(Status status, long actionId) throws AdapterException {
		init(status, actionId, null);
	}

	public void init(Status status, long actionId, ProjectExplorer projectExplorer) throws AdapterException {
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}

	@Override
	public Object getConfigurationBean() {
		return this;
	}

	@Override
	public void cleanup() throws AdapterException {
	}
}
