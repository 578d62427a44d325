package de.lanritro.integration.adapter.xmlformatter;

import static de.lanritro.integration.adapter.AdapterRuns.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLFormatterAdapterTest {

	private static final String INPUT = "<a><b><c>x</c></b></a>";

	@TempDir
	Path dir;

	@Test
	void prettyPrintIndentsByIndentSize() throws Exception {
		String byDefault = run(dir, XMLFormatterAdapter.class, INPUT, "PrettyPrint");
		assertTrue(byDefault.startsWith("PrettyPrint: status 1\n"), byDefault);
		assertTrue(byDefault.contains("<a>\n   <b>\n      <c>x</c>\n   </b>\n</a>"), byDefault);

		String bySize = run(dir, XMLFormatterAdapter.class, INPUT, "indentSize=1", "PrettyPrint");
		assertTrue(bySize.contains("<a>\n <b>\n  <c>x</c>\n </b>\n</a>"), bySize);
	}

	@Test
	void unparseableInputSetsTheErrorStatus() throws Exception {
		String out = run(dir, XMLFormatterAdapter.class, "<a>", "PrettyPrint");

		assertTrue(out.startsWith("PrettyPrint: status -1\norg.dom4j.DocumentException"), out);
	}
}
