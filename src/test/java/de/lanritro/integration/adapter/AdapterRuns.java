package de.lanritro.integration.adapter;

import de.lanritro.integration.server.AdapterRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Runs an adapter through the server's start, on an input written to a file.
 */
public final class AdapterRuns {

	private AdapterRuns() {
	}

	public static String run(Path dir, Class<?> adapter, String input, String... parametersAndOperations)
			throws Exception {
		String[] args = new String[parametersAndOperations.length + 2];
		args[0] = adapter.getName();
		args[1] = Files.writeString(Files.createTempFile(dir, "input", ".xml"), input).toString();
		System.arraycopy(parametersAndOperations, 0, args, 2, parametersAndOperations.length);
		return AdapterRunner.run(args);
	}

	/**
	 * Writes a file and returns its file: URL.
	 */
	public static String fileUrl(Path dir, String name, String content) throws IOException {
		return Files.writeString(dir.resolve(name), content).toUri().toString();
	}

	/**
	 * The document that an output of one operation holds, after its status line.
	 */
	public static String document(String output) {
		return output.substring(output.indexOf('\n') + 1);
	}
}
