/*
 * Stand-in for the integration server's adapter API, which can't be had here.
 */
package de.lanritro.integration.engine.context.api;

import java.util.HashMap;
import java.util.Map;

/**
 * A store that lasts across the operation calls of one run.
 */
public class EngineContext {
	private final Map<String, Object> objects = new HashMap<>();

	public Object getObject(String key) {
		return objects.get(key);
	}

	public void setObject(String key, Object value) {
		objects.put(key, value);
	}

	public void removeObject(String key) {
		objects.remove(key);
	}
}
