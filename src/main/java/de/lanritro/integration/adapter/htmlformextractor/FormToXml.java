package de.lanritro.integration.adapter.htmlformextractor;

import com.google.common.base.Strings;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Writes an extracted page as the XML that XmlToForm reads back: a root holding the title and one
 * element per form, which holds one element per input, textarea and select.
 */
public class FormToXml {
    public static Document convert(ExtractedDocument document) {
        Document xml = DocumentHelper.createDocument();
        Element root = xml.addElement("document");
        Element title = PartExtractor.getTitle(document.source);

        if(title != null) {
            root.addElement("title").setText(title.getText());
        }

        for(ExtractedForm form : document.forms) {
            Element formElement = root.addElement(makeFormElementName(form));

            for(ExtractedInput input : form.inputs) {
                String value = PartExtractor.getAttributeAnyCase(input.source, "value");

                formElement.addElement(makeInputElementName(input)).setText(Strings.nullToEmpty(value));
            }

            for(ExtractedTextarea area : form.textareas) {
                formElement.addElement(makeTextareaElementName(area)).setText(area.source.getText());
            }

            for(ExtractedSelect select : form.selects) {
                Element selectElement = formElement.addElement(makeSelectElementName(select));

                for(Element option : PartExtractor.getOptions(select.source)) {
                    addOption(option, selectElement);
                }
            }
        }

        return xml;
    }

    /**
     * The reverse of XmlToForm.addOption: the HTML boolean attributes become true or false, class
     * and style become cssClass and cssStyle.
     */
    private static void addOption(Element option, Element selectElement) {
        Element optionElement = selectElement.addElement("option");

        addAttribute(optionElement, "id", PartExtractor.getAttributeAnyCase(option, "id"));
        addAttribute(optionElement, "name", PartExtractor.getAttributeAnyCase(option, "name"));
        addAttribute(optionElement, "value", PartExtractor.getAttributeAnyCase(option, "value"));
        addAttribute(optionElement, "label", PartExtractor.getAttributeAnyCase(option, "label"));
        addBooleanAttribute(option, "readonly", optionElement);
        addBooleanAttribute(option, "disabled", optionElement);
        addBooleanAttribute(option, "selected", optionElement);
        addAttribute(optionElement, "cssClass", PartExtractor.getAttributeAnyCase(option, "class"));
        addAttribute(optionElement, "cssStyle", PartExtractor.getAttributeAnyCase(option, "style"));

        optionElement.setText(option.getText());
    }

    private static void addBooleanAttribute(Element source, String name, Element target) {
        // An HTML boolean attribute is true when present, whatever its value.
        boolean present = PartExtractor.getAttributeAnyCase(source, name) != null;

        addAttribute(target, name, Boolean.toString(present));
    }

    /**
     * A null value adds nothing.
     */
    public static void addAttribute(Element target, String name, String value) {
        if(value != null) {
            target.addAttribute(name, value);
        }
    }

    public static String makeFormElementName(ExtractedForm form) {
        return makeElementName(form.source);
    }

    public static String makeInputElementName(ExtractedInput input) {
        return makeElementName(input.source);
    }

    public static String makeTextareaElementName(ExtractedTextarea area) {
        return makeElementName(area.source);
    }

    public static String makeSelectElementName(ExtractedSelect select) {
        return makeElementName(select.source);
    }

    /**
     * The name attribute, else the id, else the tag name.
     */
    private static String makeElementName(Element source) {
        String name = PartExtractor.getAttributeAnyCase(source, "name");

        if(Strings.isNullOrEmpty(name)) {
            name = PartExtractor.getAttributeAnyCase(source, "id");
        }

        if(Strings.isNullOrEmpty(name)) {
            name = source.getName();
        }

        return name;
    }
}
