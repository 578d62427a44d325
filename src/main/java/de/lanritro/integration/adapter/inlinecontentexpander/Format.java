/*
 * Converts element content between its encoded text form and XML or plain strings, with one
 * constant per encoding of that text. The decode methods take the text that Output reads from an
 * element and return a parsed document or a string. The encode methods take the element itself and
 * return text to put back into it. Output chooses between the XML pair and the string pair, and
 * Output.expand removes line breaks before decoding.
 */
package de.lanritro.integration.adapter.inlinecontentexpander;

import com.google.common.base.Strings;

import de.lanritro.integration.util.dom4j.DOM4jUtils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.tree.DefaultElement;
import org.dom4j.tree.DefaultText;

/**
 * Allowed formats for the data content that will be transformed from and to XML structure. The
 * default format for the XML structure is BASE64.
 */
public enum Format {
    BASE64 {
      @Override
      public Document decodeAsXml(final String content, String encoding)
          throws DocumentException {
        // Null or whitespace-only content yields an empty document instead of a parse error.
        if (content != null && !content.trim().isEmpty()) {
            checkValidBase64(content);

            // The MIME decoder skips characters outside the Base64 alphabet. The pattern check
            // before it limits input to letters, digits, +, /, = and whitespace, so a string like
            // a-b is rejected rather than partly decoded.
            final byte[] bytes = Base64.getMimeDecoder().decode(content);

            return DOM4jUtils.readDocument(new ByteArrayInputStream(bytes));
        }

        return DocumentFactory.getInstance().createDocument();
      }

      @Override
      public String decodeAsString(final String content, String encoding)
          throws UnsupportedEncodingException {
        if (Strings.isNullOrEmpty(content)) {
          return "";
        }

        checkValidBase64(content);

        final byte[] bytes = Base64.getMimeDecoder().decode(content);
        return new String(bytes, encoding);
      }

      @Override
      public String encodeAsXml(final Element input, String encoding)
          throws UnsupportedEncodingException {
        // Empty content encodes to the empty string, which the Output caller treats as a reason to
        // leave the element unchanged.
        if (input.content().equals(Collections.emptyList()) || !input.hasContent() && !input.isTextOnly()) {
            return "";
        }

        // Two or more content nodes throw, and that includes whitespace text beside a child
        // element. Adapter strips such whitespace before collapsing.
        if (input.content().size() > 1) {
            throw new IllegalArgumentException("Multiple root level elements detected.");
        }

        String toEncode = "";
        String encoded = "";

        // A single text node leaves toEncode empty, so text-only content encodes to the empty
        // string.
        if (input.content().get(0) instanceof DefaultElement) {
          toEncode = ((DefaultElement) input.content().get(0)).asXML();
        }

        if (!Strings.isNullOrEmpty(toEncode)) {
          encoded =
                  Base64.getMimeEncoder().encodeToString(toEncode.getBytes(Charset.forName(encoding)));

          // This checks the encoder's own output. MIME output contains line breaks, which the
          // pattern accepts as whitespace.
          checkValidBase64(encoded);
        }

        return encoded;
      }

      @Override
      public String encodeAsString(final Element input, String encoding)
          throws UnsupportedEncodingException {
        if (input == null) {
          return "";
        }

        StringBuilder sb = new StringBuilder();
        String encoded = "";

        // Concatenates all content nodes in order before encoding, text as plain text and elements
        // as serialized XML. A null input gives the empty string.
        for (Object element : input.content()) {
          if (element instanceof DefaultText) {
            sb.append(((DefaultText) element).getText());
          } else {
            sb.append(((DefaultElement) element).asXML());
          }
        }

        String elementText = sb.toString();

        if (!Strings.isNullOrEmpty(elementText)) {
          encoded =
                  Base64.getMimeEncoder().encodeToString(elementText.getBytes(Charset.forName(encoding)));

          checkValidBase64(encoded);
        }

        return encoded;
      }

      private void checkValidBase64(String content) {
        Matcher matcher = base64.matcher(content);

        if (!matcher.matches()) {
          throw new IllegalArgumentException("is not valid Base64");
        }
      }
    },
    STRING {
        @Override
        public Document decodeAsXml(String content, String encoding) throws DocumentException {
            if(content != null && content.trim().length() != 0)
                return DOM4jUtils.parseText(content, encoding);

            return DocumentFactory.getInstance().createDocument();
        }

        @Override
        public String decodeAsString(String content, String encoding) {
            return content;
        }

        @Override
        public String encodeAsXml(Element input, String encoding) {
          if (input.content().equals(Collections.emptyList()) || !input.hasContent() && !input.isTextOnly()) {
            return "";
          }

          List<Node> contents = input.content();

          if (contents.size() > 1) {
            throw new IllegalArgumentException("Multiple root level elements detected.");
          }

          // A lone element is returned as serialized XML, and a lone text node as its raw text.
          return contents.get(0) instanceof DefaultElement ?
              ((DefaultElement) contents.get(0)).asXML() :
              ((DefaultText) contents.get(0)).getText();
        }

        @Override
        public String encodeAsString(Element input, String encoding) throws UnsupportedEncodingException {
          if (input == null) {
            return "";
          }

          StringBuilder sb = new StringBuilder();

          for (Object content : input.content()) {
            if (content instanceof DefaultElement) {
              sb.append(((DefaultElement) content).asXML());
            } else {
              sb.append(((DefaultText) content).getText());
            }
          }

          // Round-tripping through the charset keeps the characters it can represent; any others
          // come back as the charset's replacement.
          return new String(sb.toString().getBytes(encoding), encoding);
        }
    };

  /**
   * Matches whole strings made of Base64 alphabet characters, padding and whitespace. It does not
   * check length or where the padding sits.
   */
  public static final Pattern base64 =
      Pattern.compile(
          "[A-Za-z\\d\\+\\/\\=\\s]*");

  public abstract Document decodeAsXml(String content, String encoding) throws DocumentException;
  public abstract String decodeAsString(String content, String encoding) throws UnsupportedEncodingException;

  public abstract String encodeAsXml(Element content, String encoding) throws UnsupportedEncodingException;

  public abstract String encodeAsString(Element input, String encoding) throws UnsupportedEncodingException;
}
