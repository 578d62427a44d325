package de.lanritro.integration.adapter.xmltextextractor;

import static de.lanritro.integration.adapter.AdapterRuns.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLTextExtractorTest {

	private static final String INPUT = "<r><a>one</a><a>two</a><b> </b><m>x<i/></m><e><i/></e></r>";

	@TempDir
	Path dir;

	private String extract(String xpath) throws Exception {
		return run(dir, XMLTextExtractor.class, INPUT, "XPath=" + xpath, "Extract");
	}

	@Test
	void extractReturnsTheTextOfTheOneMatch() throws Exception {
		assertEquals("Extract: status 1\ntwo\n", extract("/r/a[2]"));
		assertEquals("Extract: status 1\none\n", extract("/r/a[1]/text()"));
	}

	@Test
	void blankTextSetsStatus0() throws Exception {
		assertEquals("Extract: status 0\n \n", extract("/r/b"));
	}

	@Test
	void anythingButOneTextOnlyMatchFails() throws Exception {
		assertEquals("Extract: failed: de.lanritro.integration.adapter.core.AdapterExecutionException: "
				+ "No matching node found\n", extract("/r/z"));
		assertEquals("Extract: failed: de.lanritro.integration.adapter.core.AdapterExecutionException: "
				+ "More than one matching node found\n", extract("/r/a"));
		assertEquals("Extract: failed: de.lanritro.integration.adapter.core.AdapterExecutionException: "
				+ "The matching node contains to many children\n", extract("/r/m"));
		assertEquals("Extract: failed: de.lanritro.integration.adapter.core.AdapterExecutionException: "
				+ "Children is no valid node\n", extract("/r/e"));
	}
}
