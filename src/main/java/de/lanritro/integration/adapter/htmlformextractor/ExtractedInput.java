package de.lanritro.integration.adapter.htmlformextractor;

import org.dom4j.Element;

public class ExtractedInput {
    final Element source;

    ExtractedInput(Element source) {
        this.source = source;
    }
}
