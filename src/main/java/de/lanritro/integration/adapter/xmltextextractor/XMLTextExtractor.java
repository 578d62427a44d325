/*
 * Pulls the text of one XPath-selected node out of an XML input document and returns it as a
 * plain-text document. extractText parses the input with XmlTools and applies the configured
 * xpath. It then narrows the result step by step: exactly one match, at most one child, and a
 * first child of text, CDATA or attribute type. Any other case aborts the operation with an
 * AdapterExecutionException. The xpath field is filled through setXpath and read back through
 * getXpath.
 */
package de.lanritro.integration.adapter.xmltextextractor;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterIcon;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.core.AdapterExecutionException;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.BaseAdapter;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.shared.xml.XmlTools;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(displayName = "XML Text Extractor", category = "XML Tools", description = "Selects a node using an XPath expression in an input XML document, and outputs the text as a text document.", version = "1.0.0")
@AdapterIcon(icon16 = "/xmltextextractor/extract_xml_16.png", icon24 = "/xmltextextractor/extract_xml_24.png", icon32 = "/xmltextextractor/extract_xml_32.png", icon48 = "/xmltextextractor/extract_xml_48.png")
public class XMLTextExtractor extends BaseAdapter {

    /**
     * XPath-expression
     */
    @AdapterParameter(dataType = AdapterParameterDataType.STRING, displayName = "XPath", description = "XPath expression applied to the input XML document", optional = false)
    private String xpath;

    /**
     * Operation "Extract".
     *
     * @param input Input document
     * @return Extracted node as text document
     */
    @AdapterOperation(name = "Extract")
    public X4Document extractText(final X4Document input) {

        final XmlTools xmlTools = new XmlTools();
        // The parsed input serves as the context node for the XPath query that follows.
        final Node doc = xmlTools.readFrom(input.getAsInputStream());
        final NodeList foundNodes = xmlTools.selectNodes(getXpath(), doc);

        // Zero matches and several matches are both errors, so the operation never chooses between
        // candidates.
        if (foundNodes.getLength() == 0) {
            throw new AdapterExecutionException("No matching node found");
        }

        if (foundNodes.getLength() > 1) {
            throw new AdapterExecutionException("More than one matching node found");
        }

        final Node node = foundNodes.item(0);
        // Every child counts here, whitespace text included, so <b>x<c/></b> with two children is
        // rejected while <b>x</b> passes with its single text child.
        if (node.getChildNodes().getLength() > 1) {
            throw new AdapterExecutionException("The matching node contains to many children");
        }

        // With at most one child left, only that child's type is checked; a node without children
        // passes and yields empty text.
        if (isInvalidNode(node)) {
            throw new AdapterExecutionException("Children is no valid node");
        }

        // blank text only changes the status, the result is still returned
        if (node.getTextContent().isBlank()) {
            // For example, <b> </b> sets status 0 and still yields a document holding the single
            // space.
            getStatus().setStatus(0);
        }

        // The text keeps the input's encoding and is labelled text/plain; for <b>x</b> the output
        // is just x.
        return X4DocumentFactory.createX4Document(node.getTextContent(), input.getEncoding(),
                "text/plain");
    }

    /**
     * Get value for {@link #xpath}-property.
     *
     * @return Value of the property the adapter uses to execute its operation(s)
     */
    public String getXpath() {
        return xpath;
    }

    /**
     * Set value for {@link #xpath}-property.
     *
     * @param xpath XPath expression
     */
    public void setXpath(final String xpath) {
        this.xpath = xpath;
    }

    /**
     * True only when a first child exists and its type is none of text, CDATA or attribute; a
     * missing child counts as valid.
     */
    private boolean isInvalidNode(final Node node) {
        return node.getFirstChild() != null && node.getFirstChild().getNodeType() != Node.TEXT_NODE
                && node.getFirstChild().getNodeType() != Node.CDATA_SECTION_NODE
                && node.getFirstChild().getNodeType() != Node.ATTRIBUTE_NODE;
    }

}
