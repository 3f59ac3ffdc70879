/*
 * Maps two fixed prefixes to two namespace URIs and back, for evaluating XPath on the search
 * answer. Any other prefix resolves to XMLConstants.NULL_NS_URI and any other URI to no prefix.
 * getPrefixes is built on getPrefix, so each URI has at most one prefix.
 */
package ir;

import java.util.Iterator;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * Prefixes of the search API's XML answer: "api" for the envelope and errors, "web" for web results.
 */
public class APINameSpaceContext implements NamespaceContext {
    public static final String API = "http://schemas.microsoft.com/LiveSearch/2008/04/XML/element";
    public static final String WEB = "http://schemas.microsoft.com/LiveSearch/2008/04/XML/web";

    @Override
    public String getNamespaceURI(String prefix) {
        if ("api".equals(prefix)) {
            return API;
        } else if ("web".equals(prefix)) {
            return WEB;
        }
        return XMLConstants.NULL_NS_URI;
    }

    @Override
    public String getPrefix(String namespaceURI) {
        if (API.equals(namespaceURI)) {
            return "api";
        } else if (WEB.equals(namespaceURI)) {
            return "web";
        }
        return null;
    }

    @Override
    public Iterator<String> getPrefixes(String namespaceURI) {
        String prefix = getPrefix(namespaceURI);
        // An empty iterator for an unknown URI, otherwise one element. Both come from immutable
        // lists, so calling remove on the iterator throws UnsupportedOperationException.
        return prefix == null ? List.<String>of().iterator() : List.of(prefix).iterator();
    }
}
