// Replacement for ksoap2-android's SoapObject: a named element with ordered properties. A property
// is a String for a text element, or a SoapObject for an element with child elements.
package org.ksoap2.serialization;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    /** Throws RuntimeException when there is no property of that name. */
    public Object getProperty(String name) {
        int index = names.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return values.get(index);
    }

    public int getPropertyCount() {
        return values.size();
    }

    /** The request element: the method in its namespace, one child element per property. */
    public String toXml() {
        StringBuilder xml = new StringBuilder("<" + name + " xmlns=\"" + escape(namespace) + "\">");
        for (int i = 0; i < names.size(); i++) {
            Object value = values.get(i);
            // Properties are written as bare elements, without the xsi:type attribute that
            // ksoap2-android adds by default.
            xml.append('<').append(names.get(i)).append('>')
                    .append(value instanceof SoapObject ? ((SoapObject) value).toXml()
                            : escape(String.valueOf(value)))
                    .append("</").append(names.get(i)).append('>');
        }
        return xml.append("</").append(name).append('>').toString();
    }

    public static SoapObject fromElement(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element child = (Element) n;
                boolean hasChildElements = child.getElementsByTagName("*").getLength() > 0;
                // A text element is kept as a plain String; ksoap2-android gives a SoapPrimitive
                // there, whose toString is that text.
                object.addProperty(child.getLocalName(),
                        hasChildElements ? fromElement(child) : child.getTextContent());
            }
        }
        return object;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (int i = 0; i < names.size(); i++) {
            text.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return text.append('}').toString();
    }
}
