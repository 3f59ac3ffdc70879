/*
 * Asks the Bing search API how many web pages match a query and returns that total as an integer.
 * getDocsCountUncached turns an ID into a request URL, fetches it through httpRequest, parses the
 * XML, and rejects responses that carry error elements. It then reads the web total with the
 * shared XPath. Failures are logged and give null. The static factories choose the cache handed to
 * the base class: database-backed, supplied, or an in-memory map.
 */
package ir;

import com.google.common.collect.Sets;

import dbPackage.ContentDBFunc;

import java.io.IOException;
import java.io.StringReader;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import utils.CollectionUtils;

public class BINGConnector extends SearcherEngineConnector {
    private final String accountKey = "";
    /**
     * Created once per connector with APINameSpaceContext, which must resolve the api and web
     * prefixes used in the expressions below.
     */
    private final XPath xpath;
    private final String appID;
    private final String serviceURL;

    /**
     * Private, so instances come only from the factories; appID and serviceURL stay fixed for the
     * connector's lifetime.
     */
    private BINGConnector(@NotNull Cache cache) {
        super(cache);

        // The application ID comes from the bean "bingProperties" in resources/SpringModules.xml.
        // Every construction loads a new Spring context and closes it once the settings are read.
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("resources/SpringModules.xml");
        BingIDGetter idGetter = (BingIDGetter) context.getBean("bingProperties");
        appID = idGetter.getBingID();
        serviceURL = (String) context.getBean("bingURL");
        context.close();

        XPathFactory factory = XPathFactory.newInstance();
        xpath = factory.newXPath();
        xpath.setNamespaceContext(new APINameSpaceContext());
    }

    /**
     * Stores counts through CacheDB.forBing, so rows are kept under that factory's domain.
     */
    public static BINGConnector createCached(ContentDBFunc cdb) {
        CacheDB cache = CacheDB.forBing(cdb);
        return new BINGConnector(cache);
    }

    public static BINGConnector createCached(Cache cache) {
        return new BINGConnector(cache);
    }


    public static BINGConnector createMapCached() {
        return createCached(new MapCache());
    }


    /**
     * Returns null without a network call when the ID has no prevs and no tokens. Otherwise null
     * comes back after logging when fetching or parsing fails, the body is empty, the API reports
     * errors, or the total is not an integer.
     */
    @Override
    @Nullable
    public Integer getDocsCountUncached(@NotNull CacheEntity.ID id) {
        String requestURL = buildRequest(id);
        if (!requestURL.isEmpty()) {
            Document doc = null;
            try {
                // Any of the three checked exceptions leaves doc null and reaches the warning
                // below, so nothing is thrown to the caller.
                doc = responceFor(requestURL);
            } catch (ParserConfigurationException ex) {
                logger.error(ex.toString());
            } catch (SAXException ex) {
                logger.error(ex.toString());
            } catch (IOException ex) {
                logger.error(ex.toString());
            }

            if (doc != null) {
                try {
                    return processResponse(doc);
                } catch (XPathExpressionException ex) {
                    logger.error(ex.toString());
                    return null;
                }
            } else {
                logger.warn("No data on request: " + requestURL);
            }
        }
        return null;
    }


    /**
     * The query is the union of prevs and tokens, URL-encoded and joined with AND, so duplicates
     * collapse. Term order follows the HashSet and may vary: prevs {a} and tokens {a,b} give
     * "a%20AND%20b" or "b%20AND%20a". An empty union returns "", which callers treat as no
     * request. Web.Count=1 is enough because only the total is read. The address is the setting
     * "bingURL".
     */
    private String buildRequest(CacheEntity.ID id) {
        Set<String> all = Sets.newHashSet(id.getPrevs());
        all.addAll(id.getTokens());
        if (all.isEmpty()) return "";

        StringBuilder req = new StringBuilder(serviceURL).append("?");
        req.append("AppId=").append(appID)
                .append("&Query=").append(CollectionUtils.collectToString(encoded(all), "%20AND%20"))
                .append("&Sources=Web")
                .append("&Version=2.0")
                .append("&Market=en-us")
                .append("&Adult=Moderate")
                .append("&Web.Count=1")
                .append("&Web.Offset=0")
                .append("&Web.Options=DisableHostCollapsing+DisableQueryAlterations");
        return req.toString();
    }

    @Nullable
    private Document responceFor(String requestURL) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets the prefixed XPath expressions match. If the parser lacks the
        // feature below, setFeature throws ParserConfigurationException, which the caller logs and
        // turns into null.
        dbf.setNamespaceAware(true);
        // The response comes from the network: no DOCTYPE, no external entities
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        dbf.setXIncludeAware(false);
        dbf.setExpandEntityReferences(false);

        Document doc = null;
        DocumentBuilder db = dbf.newDocumentBuilder();
        if (db != null) {
            String response = httpRequest(requestURL);
            // A null or empty body counts as no data instead of going to the parser, which throws
            // on empty input.
            if(response == null || response.isEmpty()) return null;
            StringReader reader = new StringReader(response);
            InputSource inputSource = new InputSource(reader);
            doc = db.parse(inputSource);
        }
        return doc;
    }

    /**
     * Any api:Error element fails the whole response, even if a total is present.
     */
    @Nullable
    private Integer processResponse(Document doc) throws XPathExpressionException {
        NodeList errors = (NodeList) xpath.evaluate("//api:Error", doc, XPathConstants.NODESET);
        if (errors != null && errors.getLength() > 0) {
            logger.error(descriptionOf(errors));
            return null;
        } else {
            return countResults(doc);
        }
    }

    @Nullable
    private Integer countResults(Document doc) throws XPathExpressionException {
        try {
            // STRING evaluation of an absent element gives an empty string, which parseInt
            // rejects, so the catch returns null. "1520" gives 1520, and a total above
            // Integer.MAX_VALUE also ends in null.
            String total = (String) xpath.evaluate("//web:Web/web:Total", doc, XPathConstants.STRING);
            return Integer.parseInt(total);
        } catch (Exception ex){
            logger.error("Error during parse results:{}", ex.toString());
            return null;
        }
    }

    /**
     * Writes one line per error, with that error's child nodes as localName:text entries run
     * together without separators.
     */
    private String descriptionOf(NodeList errors) {
        if (errors.getLength() == 0) {
            return "BING without errors.";
        }
        StringBuilder sb = new StringBuilder("BING API Errors:\n");
        for (int i = 0; i < errors.getLength(); i++) {
            NodeList childNodes = errors.item(i).getChildNodes();
            for (int j = 0; j < childNodes.getLength(); j++) {
                sb.append(childNodes.item(j).getLocalName()).append(":").append(childNodes.item(j).getTextContent());
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Describes an ID by the full request URL it would produce, or an empty string when the ID has
     * no terms.
     */
    @Override
    public String getComment(CacheEntity.ID id) {
        return buildRequest(id);
    }
}
