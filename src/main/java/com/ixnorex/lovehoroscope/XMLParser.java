package com.ixnorex.lovehoroscope;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XMLParser {

    /** Parses an XML body into a DOM document. */
    public Document getDomElement(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
    }

    /** Text of the first child element named str. */
    public String getValue(Element item, String str) {
        return item.getElementsByTagName(str).item(0).getTextContent();
    }
}
