package de.lanritro.integration.adapter.htmlformextractor;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class ExtractedForm {
    final Element source;
    final List<ExtractedInput> inputs = new ArrayList<>();
    final List<ExtractedTextarea> textareas = new ArrayList<>();
    final List<ExtractedSelect> selects = new ArrayList<>();

    ExtractedForm(Element source) {
        this.source = source;

        for(Element input : PartExtractor.getInputs(source)) {
            inputs.add(new ExtractedInput(input));
        }

        for(Element area : PartExtractor.getTextareas(source)) {
            textareas.add(new ExtractedTextarea(area));
        }

        for(Element select : PartExtractor.getSelects(source)) {
            selects.add(new ExtractedSelect(select));
        }
    }
}
