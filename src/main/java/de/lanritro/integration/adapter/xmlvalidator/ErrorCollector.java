/*
 * SAX error handler plus a final check that throws when validation failed.
 */
package de.lanritro.integration.adapter.xmlvalidator;

import org.xml.sax.ErrorHandler;

public interface ErrorCollector extends ErrorHandler {
	void checkIfXmlIsValid() throws XMLValidationException;
}
