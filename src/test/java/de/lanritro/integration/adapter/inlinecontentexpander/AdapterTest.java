package de.lanritro.integration.adapter.inlinecontentexpander;

import static de.lanritro.integration.adapter.AdapterRuns.document;
import static de.lanritro.integration.adapter.AdapterRuns.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdapterTest {

	private static final String FRAGMENT = "<item id=\"1\">hello</item>";

	@TempDir
	Path dir;

	private static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void expandReplacesBase64WithTheFragment() throws Exception {
		String out = run(dir, Adapter.class, "<root><data>" + base64(FRAGMENT) + "</data></root>", "select=//data", "Expand");

		assertTrue(out.startsWith("Expand: status 1\n"), out);
		assertTrue(out.contains("<root><data>" + FRAGMENT + "</data></root>"), out);
	}

	@Test
	void collapsedFragmentExpandsBackToTheSame() throws Exception {
		String collapsed = run(dir, Adapter.class, "<root><data>" + FRAGMENT + "</data></root>", "select=//data", "Collapse");

		assertTrue(collapsed.contains("<data>" + base64(FRAGMENT) + "</data>"), collapsed);
		String expanded = run(dir, Adapter.class, document(collapsed), "select=//data", "Expand");
		assertTrue(expanded.contains("<data>" + FRAGMENT + "</data>"), expanded);
	}

	@Test
	void collapseDropsWhitespaceAroundTheOneChildAndRejectsSeveral() throws Exception {
		String indented = run(dir, Adapter.class, "<root><data>\n  " + FRAGMENT + "\n</data></root>", "select=//data", "Collapse");
		assertTrue(indented.contains("<data>" + base64(FRAGMENT) + "</data>"), indented);

		String several = run(dir, Adapter.class, "<root><data><a/><b/></data></root>", "select=//data", "Collapse");
		assertTrue(several.startsWith("Collapse: status -1\n"), several);
		assertTrue(several.contains("Multiple root level elements detected."), several);
	}

	@Test
	void outputModesOnTextAndXml() throws Exception {
		String input = "<root><x>" + base64(FRAGMENT) + "</x><t>" + base64("just text") + "</t></root>";

		String xmlOrString = run(dir, Adapter.class, input, "select=//*[not(*)]", "output=XML_OR_STRING", "Expand");
		assertTrue(xmlOrString.contains("<x>" + FRAGMENT + "</x><t>just text</t>"), xmlOrString);

		String stringOnly = run(dir, Adapter.class, input, "select=//x", "output=STRING_ONLY", "Expand");
		assertTrue(stringOnly.contains("<x>&lt;item id=\"1\"&gt;hello&lt;/item&gt;</x>"), stringOnly);

		// XML_ONLY has no fallback: the whole input comes back unchanged with the error status.
		String xmlOnly = run(dir, Adapter.class, input, "select=//t", "Expand");
		assertEquals("Expand: status -1\n" + input + "\n", xmlOnly);
	}

	@Test
	void stringFormatExpandsEscapedXml() throws Exception {
		String out = run(dir, Adapter.class, "<root><s>&lt;a&gt;x&lt;/a&gt;</s></root>", "select=//s", "format=STRING", "Expand");

		assertTrue(out.contains("<root><s><a>x</a></s></root>"), out);
	}

	@Test
	void stringFormatCollapseKeepsNonAsciiTextInAnotherEncoding() throws Exception {
		String out = run(dir, Adapter.class, "<root><s>caf\u00e9</s></root>", "select=//s", "format=STRING",
				"output=STRING_ONLY", "encoding=ISO-8859-1", "Collapse");

		assertTrue(out.contains("<root><s>caf\u00e9</s></root>"), out);
	}

	@Test
	void inputComesBackUnchangedWithStatus0WhenNothingIsToExpand() throws Exception {
		String input = "<root><data><child/></data></root>";

		assertEquals("Expand: status 0\n" + input + "\n", run(dir, Adapter.class, input, "Expand"));
		// Elements that hold elements are not expanded.
		assertEquals("Expand: status 0\n" + input + "\n", run(dir, Adapter.class, input, "select=//data", "Expand"));
	}

	@Test
	void expandRejectsCharactersOutsideBase64() throws Exception {
		String input = "<root><data>not*base64</data></root>";

		assertEquals("Expand: status -1\n" + input + "\n",
				run(dir, Adapter.class, input, "select=//data", "output=XML_OR_STRING", "Expand"));
	}
}
