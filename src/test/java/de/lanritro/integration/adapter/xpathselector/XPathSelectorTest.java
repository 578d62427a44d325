package de.lanritro.integration.adapter.xpathselector;

import static de.lanritro.integration.adapter.AdapterRuns.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XPathSelectorTest {

	private static final String DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	private static final String INPUT = "<r><b>1</b><b>2</b></r>";

	@TempDir
	Path dir;

	@Test
	void selectYieldsEachMatchThenTimeoutAndStartsOver() throws Exception {
		assertEquals("Select: status 1\n" + DECL + "<b>1</b>\n"
				+ "Select: status 1\n" + DECL + "<b>2</b>\n"
				+ "Select: status -2\n(no document)\n"
				+ "Select: status 1\n" + DECL + "<b>1</b>\n",
				run(dir, XPathSelector.class, INPUT, "xpath=//b", "Select", "Select", "Select", "Select"));
	}

	@Test
	void withoutForEachEveryCallGivesTheFirstMatch() throws Exception {
		assertEquals("Select: status 1\n1\nSelect: status 1\n1\n",
				run(dir, XPathSelector.class, INPUT, "xpath=//b/text()", "forEach=false", "Select", "Select"));
	}

	@Test
	void clearDropsTheStoredSelection() throws Exception {
		assertEquals("Select: status 1\n1\nClear: status 1\n(no document)\nSelect: status 1\n1\n",
				run(dir, XPathSelector.class, INPUT, "xpath=//b/text()", "Select", "Clear", "Select"));
	}

	@Test
	void inputThatIsNotXmlSetsTheErrorStatus() throws Exception {
		assertEquals("Select: status -1\norg.dom4j.DocumentException: Error on line 1 of document  : "
				+ "Content is not allowed in prolog.\n",
				run(dir, XPathSelector.class, "text", "xpath=//b", "Select"));
	}
}
