/*
 * Applies a Format to a single element, replacing its content in place. expand reads the element's
 * trimmed text, removes carriage returns and line feeds, decodes the text and puts the result back
 * as child nodes or as text. collapse encodes the current content and, unless the result is empty,
 * replaces the content with the trimmed result. XML_OR_STRING chooses between the other two
 * constants for each element.
 */
package de.lanritro.integration.adapter.inlinecontentexpander;

import com.google.common.base.Strings;

import de.lanritro.integration.util.XML10Support;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.tree.DefaultElement;

/**
 * Determines how data segments are expanded into and collapsed from an element: as XML
 * structures only, as strings only, or as XML structures with a fallback to strings.
 */
public enum Output {
    XML_ONLY {
        @Override
        public void expand(Element input, Format format, String encoding) throws DocumentException {
            String content = getContent(input);
            // Line breaks are removed anywhere in the text, not only at the ends, so wrapped
            // Base64 lines join into one block.
            String noLinebreaksContent = content.replaceAll("\n", "").replaceAll("\r", "");

            Document expanded = format.decodeAsXml(noLinebreaksContent, encoding);
            // The nodes are copied to a new list and detached from the parsed document before
            // being added. dom4j refuses to add a node that still has a parent, and detaching
            // changes the document's own content list.
            List<Node> newNodes = new ArrayList<>(expanded.content());

            for (Node node : newNodes) {
                node.detach();
            }

            // The element is cleared only after decoding has succeeded, so a decode error leaves
            // it as it was.
            input.clearContent();

            for (Node node : newNodes) {
                input.add(node);
            }
        }

        @Override
        public void collapse(Element input, Format format, String encoding) throws Exception {
            String encoded = format.encodeAsXml(input, encoding);

            // An empty encoding leaves the element's content untouched.
            if(!Strings.isNullOrEmpty(encoded)) {
                input.clearContent();
                input.addText(encoded.trim());
            }
        }
    },
    STRING_ONLY {
        @Override
        public void expand(Element input, Format format, String encoding)
                throws UnsupportedEncodingException {
            String content = getContent(input);
            String noLinebreaksContent = content.replaceAll("\n", "").replaceAll("\r", "");

            String expanded = format.decodeAsString(noLinebreaksContent, encoding);

            input.clearContent();
            // The decoded text passes through XML10Support.filterToValidXmlString and becomes the
            // element's only content.
            input.addText(XML10Support.filterToValidXmlString(expanded));
        }

      @Override
      public void collapse(Element input, Format format, String encoding) throws Exception {
          String encoded = format.encodeAsString(input, encoding);

          if(!Strings.isNullOrEmpty(encoded)) {
              input.clearContent();
              input.addText(encoded.trim());
          }
      }
    },
    XML_OR_STRING {
        @Override
        public void expand(Element input, Format format, String encoding) throws Exception {
            try {
                // XML_ONLY clears the element only after decoding succeeds, so a failed attempt
                // leaves the original text in place for the string fallback.
                XML_ONLY.expand(input, format, encoding);
            }
            catch (Exception e1) {
                STRING_ONLY.expand(input, format, encoding);
            }
        }

        @Override
        public void collapse(Element input, Format format, String encoding) throws Exception {
          // Exactly one child element with no text beside it takes the XML path. Empty, text-only
          // or mixed content is encoded as a string.
          if(input.content().size() == 1 && input.content().get(0) instanceof DefaultElement) {
              XML_ONLY.collapse(input, format, encoding);
          } else {
              STRING_ONLY.collapse(input, format, encoding);
          }
        }
    };

    public abstract void expand(Element input, Format format, String encoding) throws Exception;
    public abstract void collapse(Element input, Format format, String encoding) throws Exception;

    private static String getContent(Element input) {
        // Automatically removed empty lines and carriage returns at the beginning and end
        // of an element
        return input.getText().trim();
    }

}
