package de.lanritro.integration.adapter.xmlvalidator;

import static de.lanritro.integration.adapter.AdapterRuns.fileUrl;
import static de.lanritro.integration.adapter.AdapterRuns.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLValidatorTest {

	private static final String VALID = "<order><qty>5</qty></order>";
	private static final String INVALID = "<order><qty>x</qty><extra/></order>";

	private static final String XSD = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
			+ "<xs:element name=\"order\"><xs:complexType>"
			+ "<xs:sequence><xs:element name=\"qty\" type=\"xs:int\"/></xs:sequence>%s"
			+ "</xs:complexType></xs:element></xs:schema>";

	@TempDir
	Path dir;

	private String validate(String input, String... parameters) throws Exception {
		String[] args = new String[parameters.length + 1];
		System.arraycopy(parameters, 0, args, 0, parameters.length);
		args[parameters.length] = "Validate";
		return run(dir, XMLValidator.class, input, args);
	}

	@Test
	void validateAgainstXsd10() throws Exception {
		String schema = "schemaUrl=" + fileUrl(dir, "order.xsd", String.format(XSD, ""));

		assertEquals("Validate: status 1\n" + VALID + "\n", validate(VALID, schema));

		String verbose = validate(INVALID, schema);
		assertTrue(verbose.startsWith("Validate: status 2\n"), verbose);
		assertEquals(3, verbose.split("<Error>").length - 1, verbose);

		assertEquals("Validate: status 2\n<ValidationErrors/>\n", validate(INVALID, schema, "verbose=false"));
	}

	@Test
	void validateAgainstXsd11Assertions() throws Exception {
		String schema = "schemaUrl=" + fileUrl(dir, "order11.xsd", String.format(XSD, "<xs:assert test=\"qty gt 0\"/>"));

		assertEquals("Validate: status 1\n" + VALID + "\n", validate(VALID, schema, "xsdVersion=1.1"));

		String zero = validate("<order><qty>0</qty></order>", schema, "xsdVersion=1.1");
		assertTrue(zero.startsWith("Validate: status 2\n"), zero);
		assertTrue(zero.contains("<Error>cvc-assertion"), zero);

		// Under the default XSD 1.0 the assertion is not part of the language.
		String asXsd10 = validate(VALID, schema);
		assertTrue(asXsd10.startsWith("Validate: status -1\norg.xml.sax.SAXParseException"), asXsd10);
	}

	@Test
	void validateAgainstRelaxNg() throws Exception {
		String schema = "schemaUrl=" + fileUrl(dir, "order.rng",
				"<element name=\"order\" xmlns=\"http://relaxng.org/ns/structure/1.0\""
				+ " datatypeLibrary=\"http://www.w3.org/2001/XMLSchema-datatypes\">"
				+ "<element name=\"qty\"><data type=\"int\"/></element></element>");

		// The .rng ending chooses RELAX NG whatever xsdVersion says.
		assertEquals("Validate: status 1\n" + VALID + "\n", validate(VALID, schema, "xsdVersion=1.1"));

		String invalid = validate(INVALID, schema);
		assertTrue(invalid.startsWith("Validate: status 2\n"), invalid);
		assertEquals(2, invalid.split("<Error>").length - 1, invalid);
	}

	@Test
	void missingSchemaUrlSetsTheErrorStatus() throws Exception {
		assertEquals("Validate: status -1\nSchema URL is not configured.\n", validate(VALID));
	}
}
