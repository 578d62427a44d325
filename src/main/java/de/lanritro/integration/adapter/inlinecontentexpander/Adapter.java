/*
 * Adapter with two operations that rewrite the contents of XML elements picked by an XPath
 * expression. Expand turns encoded or string text inside each selected element into child nodes or
 * decoded text, and Collapse does the reverse. Both hand the per-element work to the Output
 * constant, passing the Format and encoding read from the shared Configuration instance. Each
 * operation sets the adapter status: 0 when no expression is set or nothing is selected, ok after
 * processing, and error on an exception. On success the result is a new X4Document that wraps the
 * modified dom4j document.
 */
package de.lanritro.integration.adapter.inlinecontentexpander;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AdapterParameterIdOverride;
import de.lanritro.integration.adapter.annotations.AllowedPropertiesValue;
import de.lanritro.integration.adapter.annotations.AllowedPropertyValue;
import de.lanritro.integration.adapter.core.AdapterExecutionException;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.BaseAdapter;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.dom4j.DOM4jUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.tree.DefaultElement;
import org.dom4j.tree.DefaultText;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(
    displayName = "Inline Content Expander",
    category = "XML Tools",
    description = "Expands or collapses data segments in XML documents based on the set parameters.",
    configurationBeanClass = Adapter.Configuration.class,
    version = "1.1.0")
public class Adapter extends BaseAdapter {
    private final static Logger LOGGER = LoggerFactory.getLogger(Adapter.class);

    /**
     * This single configuration instance is handed out by getConfigurationBean and read on every
     * call, so its settings apply to all later operations.
     */
    private final Configuration config = new Configuration();

    @Override
    public Object getConfigurationBean() {
        return config;
    }

    @AdapterOperation(name = "Expand")
    public X4Document doExpand(X4Document input) {
        // A null input yields null here without the status being touched.
        if (input == null) {
            return null;
        }

        // getSelect maps a null expression to the empty string, so this test catches both an unset
        // and an empty expression.
        if ("".equals(config.getSelect())) {
            getStatus().setStatus(0);
            LOGGER.error("no xpath-select given, therefore input not changed");
            return input;
        }

        try {
            Document doc = input.getAsDocument();
            // Keeps only element nodes whose content is pure text. Attributes, text nodes and
            // elements that already have child elements are dropped, so an already expanded
            // element is not expanded again.
            List<Element> elements = filterTextOnly(DOM4jUtils.selectNodes(doc, config.getSelect()));

            if (elements.isEmpty()) {
                getStatus().setStatus(0);
                LOGGER.debug("no elements selected, therefore input not changed");
                return input;
            }

            boolean changed = false;

            for (Element element : elements) {
                // getOutput and getFormat call valueOf on the configured strings each time, so an
                // unset or unknown value throws here and ends up in the catch below.
                config.getOutput().expand(element, config.getFormat(), config.getEncoding());
                changed = true;
            }

            if (changed) {
                getStatus().setOk();
            } else {
                getStatus().setStatus(0);
            }

            // Wraps the same document object that was modified in the loop.
            return X4DocumentFactory.createX4Document(doc);
        }
        catch (Exception e) {
            // Any exception is logged, including a parse or Base64 failure in XML_ONLY mode. The
            // status is set to error and the input object is returned.
            LogHelper.generalError(e);
            getStatus().setError();
            return input;
        }
    }

    @AdapterOperation(name = "Collapse")
    public X4Document collapse(X4Document input) {
        // Unlike Expand, a null input counts as an error: the status is set and an exception is
        // thrown.
        if (input == null) {
            getStatus().setError();
            LOGGER.error("Empty input");
            throw new AdapterExecutionException("Empty input");
        }

        if ("".equals(config.getSelect())) {
            getStatus().setStatus(0);
            LOGGER.info("no xpath-select given, therefore input not changed");
            return input;
        }
        try {
            Document doc = input.getAsDocument();
            // Unlike Expand, every selected node is kept, and whitespace text around its children
            // is stripped first. A selected node that is not an element makes the cast fail, and
            // the catch below reports that.
            List<Element> elements = filterNodes(DOM4jUtils.selectNodes(doc, config.getSelect()));

            if (elements.isEmpty()) {
                getStatus().setStatus(0);
                LOGGER.debug("no elements selected, therefore input not changed");
                return input;
            }

            boolean changed = false;

            for (Element element : elements) {
                config.getOutput().collapse(element, config.getFormat(), config.getEncoding());
                changed = true;
            }

            if (changed) {
                getStatus().setOk();
            } else {
                getStatus().setStatus(0);
            }

            return X4DocumentFactory.createX4Document(doc);
        }
        catch (Exception e) {
            LogHelper.generalError(e);
            getStatus().setError();
            // On failure Collapse returns a document built from the exception, not the input.
            return X4DocumentFactory.createX4Document(e);
        }
    }

    private List<Element> filterTextOnly(List<Node> nodes) {
        List<Element> ret = new ArrayList<Element>(nodes.size());

        Iterator<Node> iterator = nodes.iterator();

        while (iterator.hasNext()) {
            Node node = iterator.next();

            if(node instanceof Element) {
                Element element = (Element) node;

                if(element.isTextOnly()) {
                    ret.add(element);
                }
            }
        }

        return ret;
    }

    private List<Element> filterNodes(List<Node> nodes) {
        List<Element> ret = new ArrayList<Element>(nodes.size());

        for(Node node : nodes) {
            removeEmptyText(node);

            ret.add((Element) node);
        }

        return ret;
    }

    /**
     * Strips whitespace-only text nodes that sit first, last, or between two elements.
     * Pretty-printed content such as a newline, one child element and a newline therefore shrinks
     * to that single element. This matters because Format.encodeAsXml rejects more than one
     * content node, and XML_OR_STRING picks the XML path only for a lone element. Nodes to remove
     * are collected during the scan and removed afterwards, so the indexes stay valid.
     */
    private void removeEmptyText(Node node) {
        List<DefaultText> toRemove = new ArrayList<>(((Element) node).content().size());
        List<Node> contents = ((Element) node).content();

        for(int index = 0; index < contents.size(); ++index) {
            Node content = contents.get(index);

            // Check if that entry is a empty value and is at the right place.
            // All other empty text nodes will not be processed
            if(content instanceof DefaultText) {
                // The pattern matches text that is empty or made only of whitespace, such as a
                // newline followed by spaces.
                if(((DefaultText) content).asXML().matches("^[\\s]*$")) {
                    // empty text, check for valid location (first, last or in the middle between two nodes)
                    if(index == 0 // first
                        || index == (contents.size() - 1) // last
                        ||
                        index > 0 && // inside
                        index < (contents.size() -1) &&
                        contents.get(index-1) instanceof DefaultElement &&
                        contents.get(index+1) instanceof DefaultElement) {
                        toRemove.add((DefaultText) content);
                    }
                }
            }
        }

        toRemove.forEach(((Element) node)::remove);
    }

    /**
     * Holds the parameter values as strings. The getters turn format and output into enum
     * constants on every call.
     */
    public static class Configuration {
        @AdapterParameter(dataType = AdapterParameterDataType.STRING,
                displayName = "select",
                description = "XPath expression to select from the input XML document",
                optional = false)
        private String select;

        @AdapterParameterIdOverride("Format")
        @AdapterParameter(dataType = AdapterParameterDataType.ARRAY,
                displayName = "format",
                description = "Format of the data segments",
                optional = false,
                defaultValue="BASE64")
        @AllowedPropertiesValue({
                @AllowedPropertyValue(value = "BASE64", displayName = "BASE64"),
                @AllowedPropertyValue(value = "STRING", displayName = "STRING")})
        private String format;

        @AdapterParameterIdOverride("Output")
        @AdapterParameter(dataType = AdapterParameterDataType.ARRAY,
                displayName = "output",
                description = "Output format of the data segments: output as XML structures if possible, or always strings",
                optional = false,
                defaultValue= "XML_ONLY")
        @AllowedPropertiesValue({
                @AllowedPropertyValue(value = "XML_ONLY", displayName = "XML_ONLY"),
                @AllowedPropertyValue(value = "XML_OR_STRING", displayName = "XML_OR_STRING"),
                @AllowedPropertyValue(value = "STRING_ONLY", displayName = "STRING_ONLY")})
        private String output;

        @AdapterParameter(dataType = AdapterParameterDataType.STRING,
                displayName = "encoding",
                description = "Encoding of the data segments",
                optional = false,
                defaultValue= "UTF-8")
        private String encoding;

        public void setSelect(String select) {
            this.select = select;
        }

        public String getSelect() {
            if (select == null) {
                return "";
            }

            return select;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        /**
         * valueOf needs the exact constant name, such as BASE64. A null value or any other text
         * throws.
         */
        public Format getFormat() {
            return Format.valueOf(format);
        }

        public void setOutput(String output) {
            this.output = output;
        }

        public Output getOutput() {
            return Output.valueOf(output);
        }

        public void setEncoding(String encoding) {
            this.encoding = encoding;
        }

        /**
         * Passed to the Format methods without a check. An unknown charset name fails only when
         * bytes are actually encoded or decoded.
         */
        public String getEncoding() {
            return encoding;
        }
    }
}
