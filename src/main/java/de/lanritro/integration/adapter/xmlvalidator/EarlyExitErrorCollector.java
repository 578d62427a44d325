/*
 * Error handler that stops validation at the first SAX callback of any severity. Warning, error
 * and fatalError each record the exception and throw an XMLValidationException at once, so the
 * validator aborts. The attached error document is always an empty ValidationErrors root, and the
 * details travel only as the cause.
 */
package de.lanritro.integration.adapter.xmlvalidator;

import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.nio.charset.StandardCharsets;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class EarlyExitErrorCollector implements ErrorCollector {

	/**
	 * Stays null while nothing was reported, which checkIfXmlIsValid reads as valid input.
	 */
	private SAXParseException exception;

	@Override
	public void warning(SAXParseException exception) throws SAXException {
		throwXmlValidationException(exception);
	}

	@Override
	public void error(SAXParseException exception) throws SAXException {
		throwXmlValidationException(exception);
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		throwXmlValidationException(exception);
	}

	@Override
	public void checkIfXmlIsValid() throws XMLValidationException {
		if (exception != null) {
			throw new XMLValidationException(exception, createErrorDocument());
		}
	}

	private X4Document createErrorDocument() {
		return X4DocumentFactory.createX4Document("<ValidationErrors/>", StandardCharsets.UTF_8.name(), "application/xml");
	}

	private void throwXmlValidationException(SAXParseException exception) throws XMLValidationException {
		this.exception = exception;
		throw new XMLValidationException(exception, createErrorDocument());
	}

}
