/*
 * Collects every warning, error and fatal error into a dom4j ValidationErrors document instead of
 * throwing, so validation runs to the end. Each callback appends a Warning, Error or FatalError
 * child holding the message and marks the result invalid. checkIfXmlIsValid then throws once with
 * the whole document; two errors, for example, give two Error children.
 */
package de.lanritro.integration.adapter.xmlvalidator;

import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class VerboseErrorCollector implements ErrorCollector {

	private final Document doc = DocumentFactory.getInstance().createDocument();
	private final Element root;
	private boolean valid = true;

	public VerboseErrorCollector() {
		root = doc.addElement("ValidationErrors");
	}

	@Override
	public void error(SAXParseException ex) throws SAXException {
		final Element e = root.addElement("Error");
		e.addText(ex.getMessage());
		valid = false;
	}

	@Override
	public void fatalError(SAXParseException ex) throws SAXException {
		final Element e = root.addElement("FatalError");
		e.addText(ex.getMessage());
		valid = false;
	}

	@Override
	public void warning(SAXParseException ex) throws SAXException {
		final Element e = root.addElement("Warning");
		e.addText(ex.getMessage());
		valid = false;
	}

	@Override
	public void checkIfXmlIsValid() throws XMLValidationException {
		if (!valid) {
			throw new XMLValidationException(X4DocumentFactory.createX4Document(doc));
		}
	}

}
