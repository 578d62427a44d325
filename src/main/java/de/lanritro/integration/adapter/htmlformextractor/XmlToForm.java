/*
 * Copies values from an XML document back into the HTML elements held by an ExtractedDocument,
 * changing those elements in place. integrate reads the XML root, writes its title into the HTML
 * title, and then walks the forms and, within each form, its inputs, textareas and selects. Each
 * level finds its counterpart among direct children by the name FormToXml builds for the extracted
 * item. When several children share that name, only the first is used and a warning is logged.
 * When none exists, the item is left as it was.
 */
package de.lanritro.integration.adapter.htmlformextractor;

import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XmlToForm {
    private final static Logger LOGGER = LoggerFactory.getLogger(XmlToForm.class);

    public static void integrate(Document input, ExtractedDocument document) {
        Element root = input.getRootElement();

        integrateTitle(root, document);
        integrateForms(root, document.forms);
    }

    private static void integrateTitle(Element base, ExtractedDocument document) {
        // On the XML side this is an exact-case, direct-child lookup, unlike the case-insensitive
        // lookup that finds the HTML target.
        Element source = base.element("title");

        if(source != null) {
            Element target = PartExtractor.getTitle(document.source);

            if(target != null) {
                target.setText(source.getText());
            }
        }
    }

    private static void integrateForm(Element base, ExtractedForm form) {
        String formName = FormToXml.makeFormElementName(form);
        List<Element> formElements = base.elements(formName);

        if(!formElements.isEmpty()) {
            Element formElement = formElements.get(0);

            integrateInputs(formElement, form.inputs);
            integrateTextareas(formElement, form.textareas);
            integrateSelects(formElement, form.selects);
        }

        // The duplicate check runs after integration, so a duplicated name is still integrated
        // from its first occurrence. With zero or one match nothing is logged.
        warnDuplicate(formName, formElements);
    }

    private static void integrateInput(Element base, ExtractedInput input) {
        String inputName = FormToXml.makeInputElementName(input);
        List<Element> inputElements = base.elements(inputName);

        if(!inputElements.isEmpty()) {
            Element inputElement = inputElements.get(0);
            // An existing value attribute is updated in place; otherwise one is added. Either way
            // the value ends up holding the XML element's text, which is an empty string when that
            // element is empty.
            Attribute value = input.source.attribute("value");

            if(value != null) {
                value.setText(inputElement.getText());
            } else {
                input.source.addAttribute("value", inputElement.getText());
            }
        }

        warnDuplicate(inputName, inputElements);
    }

    private static void integrateTextarea(Element base, ExtractedTextarea area) {
        String areaName = FormToXml.makeTextareaElementName(area);
        List<Element> areaElements = base.elements(areaName);

        if(!areaElements.isEmpty()) {
            Element areaElement = areaElements.get(0);

            // setText replaces the textarea's whole content with the XML element's text.
            area.source.setText(areaElement.getText());
        }

        warnDuplicate(areaName, areaElements);
    }

    private static void integrateSelect(Element base, ExtractedSelect select) {
        String selectName = FormToXml.makeSelectElementName(select);
        List<Element> selectElements = base.elements(selectName);

        if(!selectElements.isEmpty()) {
            Element selectElement = selectElements.get(0);

            // Passing true removes the HTML select's existing child elements first, so the XML
            // option list replaces the old options rather than adding to them.
            integrateOptions(selectElement, select, true);
        }

        warnDuplicate(selectName, selectElements);
    }

    private static void integrateOptions(Element selectElement, ExtractedSelect select, boolean replace) {
        if(replace) {
            removeChildren(select.source);
        }

        // Every child element of the XML select becomes one option, in order, whatever its name.
        List<Element> optionElements = selectElement.elements();

        for(Element optionElement : optionElements) {
            addOption(optionElement, select);
        }
    }

    private static void addOption(Element source, ExtractedSelect select) {
        // The new option takes the select's namespace prefix and URI, so it sits in the same
        // namespace as its parent.
        QName optionName = makeOptionQName(select);
        Element optionElement = select.source.addElement(optionName);

        // Plain attributes are copied only when the XML option has them. cssClass and cssStyle
        // below are renamed to the HTML class and style attributes.
        copyAttribute(source, "id", optionElement);
        copyAttribute(source, "name", optionElement);
        copyAttribute(source, "value", optionElement);
        copyAttribute(source, "label", optionElement);
        // FIXME: translate "data-attribute" to "cssData"?
        copyAttributeAsBoolean(source, "readonly", optionElement);
        // These flags are written in HTML form, with the value equal to the name, and only when
        // the XML text parses as true in any case. For example, selected="TRUE" becomes
        // selected="selected", while "yes" or "1" adds nothing.
        copyAttributeAsBoolean(source, "disabled", optionElement);
        copyAttributeAsBoolean(source, "selected", optionElement);
        copyAttribute(source, "cssClass", optionElement, "class");
        copyAttribute(source, "cssStyle", optionElement, "style");
        // FIXME: translate "cssClasses" to space-separated "class" (overwrite previous entries!)?
        // FIXME: translate "css" to "style" key-value pairs (overwrite any previous "cssStyle")?

        optionElement.setText(source.getText());
    }

    private static void copyAttribute(Element source, String sourceName, Element target) {
        copyAttribute(source, sourceName, target, sourceName);
    }

    /**
     * A source attribute that is absent is skipped, so nothing is written for it.
     */
    private static void copyAttribute(Element source, String sourceName, Element target, String targetName) {
        Attribute sourceAttrib = source.attribute(sourceName);

        if(sourceAttrib != null) {
            FormToXml.addAttribute(target, targetName, sourceAttrib.getText());
        }
    }

    private static void copyAttributeAsBoolean(Element source, String sourceName, Element target) {
        copyAttributeAsBoolean(source, sourceName, target, sourceName);
    }

    private static void copyAttributeAsBoolean(Element source, String sourceName, Element target, String targetName) {
        Attribute sourceAttrib = source.attribute(sourceName);

        if(sourceAttrib != null && Boolean.parseBoolean(sourceAttrib.getText())) {
            FormToXml.addAttribute(target, targetName, targetName);
        }
    }

    private static void integrateForms(Element root, List<ExtractedForm> forms) {
        for(ExtractedForm form : forms) {
            integrateForm(root, form);
        }
    }

    private static void integrateInputs(Element formElement, List<ExtractedInput> inputs) {
        for(ExtractedInput input : inputs) {
            integrateInput(formElement, input);
        }
    }

    private static void integrateTextareas(Element formElement, List<ExtractedTextarea> textareas) {
        for(ExtractedTextarea area : textareas) {
            integrateTextarea(formElement, area);
        }
    }

    private static void integrateSelects(Element formElement, List<ExtractedSelect> selects) {
        for(ExtractedSelect select : selects) {
            integrateSelect(formElement, select);
        }
    }

    private static QName makeOptionQName(ExtractedSelect select) {
        QName baseName = select.source.getQName();
        QName optionName = QName.get("option", baseName.getNamespacePrefix(), baseName.getNamespaceURI());

        return optionName;
    }

    /**
     * Removes every child element of the select. Text nodes between the elements are left in
     * place.
     */
    private static void removeChildren(Element base) {
        List<Element> children = base.elements();

        for(Element child : children) {
            base.remove(child);
        }
    }

    /**
     * Logs only when more than one element matched. The name in the message is the lookup name
     * built by FormToXml.
     */
    private static void warnDuplicate(String name, List<Element> list) {
        if(list.size() > 1) {
            LOGGER.warn("Duplicate element found, only first is used: " + name);
        }
    }
}
