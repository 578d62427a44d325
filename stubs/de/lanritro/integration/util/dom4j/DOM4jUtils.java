/*
 * Stand-in for the integration server's utility API, which can't be had here.
 */
package de.lanritro.integration.util.dom4j;

import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public final class DOM4jUtils {
	private DOM4jUtils() {
	}

	public static List<Node> selectNodes(Document document, String xpath) {
		return document.selectNodes(xpath);
	}

	public static Document readDocument(InputStream input) throws DocumentException {
		return new SAXReader().read(input);
	}

	/**
	 * Parses XML text; the encoding is recorded as the document's XML encoding.
	 */
	public static Document parseText(String text, String encoding) throws DocumentException {
		Document document = new SAXReader().read(new StringReader(text));
		document.setXMLEncoding(encoding);
		return document;
	}
}
