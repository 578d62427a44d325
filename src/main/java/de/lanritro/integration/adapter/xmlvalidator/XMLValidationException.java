/*
 * SAXException that carries an X4Document describing validation errors, so an error handler can
 * abort a validator and still hand a result document back to the adapter.
 */
package de.lanritro.integration.adapter.xmlvalidator;

import de.lanritro.integration.util.x4documents.X4Document;

import org.xml.sax.SAXException;

public class XMLValidationException extends SAXException {

	private static final long serialVersionUID = -723775333568661274L;
	private final transient X4Document errorDocument;

	public XMLValidationException(X4Document errorDocument) {
		this.errorDocument = errorDocument;
	}

	public XMLValidationException(SAXException e, X4Document errorDocument) {
		super(e);
		this.errorDocument = errorDocument;
	}

	public X4Document getX4Document() {
		return errorDocument;
	}

}
