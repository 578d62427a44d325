/*
 * Stand-in for the integration server's XML tools, which can't be had here.
 */
package de.lanritro.x4.server.shared.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * W3C DOM reading and XPath selection. Failures are thrown unchecked.
 */
public class XmlTools {

	public Node readFrom(InputStream input) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(input);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new IllegalArgumentException("Input is not readable as XML: " + e.getMessage(), e);
		}
	}

	public NodeList selectNodes(String xpath, Node node) {
		try {
			return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException("Invalid XPath " + xpath + ": " + e.getMessage(), e);
		}
	}
}
