package de.lanritro.integration.adapter.xmliterator;

import static de.lanritro.integration.adapter.AdapterRuns.fileUrl;
import static de.lanritro.integration.adapter.AdapterRuns.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlIteratorTest {

	private static final String DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	@TempDir
	Path dir;

	@Test
	void iterateYieldsOneRootChildPerCallAndClearStartsOver() throws Exception {
		String url = fileUrl(dir, "list.xml", "<list><a>1</a><a><b>2</b></a></list>");

		String out = run(dir, XmlIterator.class, "<in/>", "url=" + url, "Iterate", "Clear", "Iterate", "Iterate", "Iterate");

		assertEquals("Iterate: status 1\n" + DECL + "<list><a>1</a></list>\n"
				+ "Clear: status 1\n<in/>\n"
				+ "Iterate: status 1\n" + DECL + "<list><a>1</a></list>\n"
				+ "Iterate: status 1\n" + DECL + "<list><a><b>2</b></a></list>\n"
				+ "Iterate: status 0\n" + DECL + "<list></list>\n", out);
	}

	@Test
	void unreadableUrlSetsTheErrorStatus() throws Exception {
		String out = run(dir, XmlIterator.class, "<in/>", "url=" + dir.resolve("missing.xml").toUri(), "Iterate");

		assertTrue(out.startsWith("Iterate: status -1\njava.io.FileNotFoundException"), out);
	}

	@Test
	void malformedDocumentSetsTheErrorStatusAndClosesTheFile() throws Exception {
		fileUrl(dir, "bad.xml", "<list><a></b></list>");
		Path file = dir.resolve("bad.xml").toRealPath();

		String out = run(dir, XmlIterator.class, "<in/>", "url=" + file.toUri(), "Iterate");

		assertTrue(out.startsWith("Iterate: status -1\n"), out);
		assertEquals(0, handlesOn(file));
	}

	/** The number of this process's open file descriptors on the file (Linux). */
	private static long handlesOn(Path file) throws IOException {
		try (Stream<Path> descriptors = Files.list(Path.of("/proc/self/fd"))) {
			return descriptors.filter(descriptor -> {
				try {
					return Files.readSymbolicLink(descriptor).equals(file);
				} catch (IOException gone) {
					return false;
				}
			}).count();
		}
	}
}
