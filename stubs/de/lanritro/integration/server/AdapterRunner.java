/*
 * Stand-in for the part of the integration server that runs an adapter, which can't be had here.
 */
package de.lanritro.integration.server;

import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one adapter as the server does:
 * ADAPTER-CLASS INPUT-FILE [parameter=value ...] OPERATION [OPERATION ...]
 */
public final class AdapterRunner {
	private static final Logger LOGGER = LoggerFactory.getLogger(AdapterRunner.class);

	private AdapterRunner() {
	}

	public static void main(String[] args) throws Exception {
		System.out.print(run(args));
	}

	/**
	 * Returns what the run prints: per operation a line "OPERATION: status N" and the returned
	 * document's text, or "(no document)".
	 */
	public static String run(String... args) throws Exception {
		if (args.length < 3) {
			throw new IllegalArgumentException(
					"usage: ADAPTER-CLASS INPUT-FILE [parameter=value ...] OPERATION [OPERATION ...]");
		}
		Class<?> adapterClass = Class.forName(args[0]);
		byte[] input = Files.readAllBytes(Path.of(args[1]));
		Map<String, String> parameters = new HashMap<>();
		List<String> operations = new ArrayList<>();
		for (int i = 2; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq > 0) {
				parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
			} else {
				operations.add(args[i]);
			}
		}

		// No licence is held here, and the licence check always refuses.
		RequiresLicense license = adapterClass.getAnnotation(RequiresLicense.class);
		if (license != null && license.violationReaction() == Reaction.Log) {
			LOGGER.warn("No licence held for {}; going on as its reaction {} says", adapterClass.getName(),
					license.violationReaction());
		}

		Adapter adapter = (Adapter) adapterClass.getDeclaredConstructor().newInstance();
		fillConfiguration(adapter.getConfigurationBean(), parameters);
		ProcessContext.setEngineContext(new EngineContext());
		Status status = new Status();
		adapter.init(status, 1);

		StringBuilder out = new StringBuilder();
		try {
			for (String operation : operations) {
				Method method = findOperation(adapterClass, operation);
				// Each step starts ok; the adapter reports anything else.
				status.setOk();
				X4Document result;
				try {
					result = (X4Document) method.invoke(adapter,
							X4DocumentFactory.createX4Document(input, "UTF-8", "text/xml"));
				} catch (InvocationTargetException e) {
					out.append(operation).append(": failed: ").append(e.getCause()).append('\n');
					continue;
				}
				out.append(operation).append(": status ").append(status.getStatus()).append('\n');
				out.append(result == null ? "(no document)" : text(result)).append('\n');
			}
		} finally {
			adapter.cleanup();
		}
		return out.toString();
	}

	/**
	 * Sets every @AdapterParameter field, matched by displayName, to the given value, else to its
	 * default value.
	 */
	private static void fillConfiguration(Object bean, Map<String, String> parameters) throws IllegalAccessException {
		Map<String, String> unused = new HashMap<>(parameters);
		for (Class<?> type = bean.getClass(); type != null; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				AdapterParameter parameter = field.getAnnotation(AdapterParameter.class);
				if (parameter == null) {
					continue;
				}
				String value = unused.remove(parameter.displayName());
				if (value == null && !parameter.defaultValue().isEmpty()) {
					value = parameter.defaultValue();
				}
				if (value != null) {
					field.setAccessible(true);
					field.set(bean, convert(value, field.getType()));
				}
			}
		}
		if (!unused.isEmpty()) {
			throw new IllegalArgumentException("Unknown parameters: " + unused.keySet());
		}
	}

	private static Object convert(String value, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(value);
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(value);
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(value);
		}
		return value;
	}

	private static Method findOperation(Class<?> adapterClass, String name) {
		for (Method method : adapterClass.getMethods()) {
			AdapterOperation operation = method.getAnnotation(AdapterOperation.class);
			if (operation != null && operation.name().equals(name)) {
				return method;
			}
		}
		throw new IllegalArgumentException("No operation " + name + " in " + adapterClass.getName());
	}

	private static String text(X4Document document) throws IOException {
		try (InputStream in = document.getAsInputStream()) {
			return new String(in.readAllBytes(), Charset.forName(document.getEncoding()));
		}
	}
}
