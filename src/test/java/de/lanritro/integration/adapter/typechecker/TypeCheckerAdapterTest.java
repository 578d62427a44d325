package de.lanritro.integration.adapter.typechecker;

import static de.lanritro.integration.adapter.AdapterRuns.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TypeCheckerAdapterTest {

	@TempDir
	Path dir;

	@Test
	void checkXmlTellsXmlFromTextAndPassesTheInputOn() throws Exception {
		assertEquals("check XML: status 1\n<a><b/></a>\n", run(dir, TypeCheckerAdapter.class, "<a><b/></a>", "check XML"));
		assertEquals("check XML: status 0\nnot <xml>\n", run(dir, TypeCheckerAdapter.class, "not <xml>", "check XML"));
	}
}
