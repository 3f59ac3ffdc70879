package ir;

import com.google.common.collect.Sets;

import dbPackage.ContentDBFunc;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import utils.CollectionUtils;

public class YandexApiConnector extends SearcherEngineConnector {

    private final XPath xpath;
    private final String serviceURL;

    private YandexApiConnector(@NotNull Cache cache) {
        super(cache);
        // The address comes from the setting "yandexURL" in resources/SpringModules.xml; the
        // context is closed once it is read.
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("resources/SpringModules.xml");
        serviceURL = (String) context.getBean("yandexURL");
        context.close();
        XPathFactory factory = XPathFactory.newInstance();
        xpath = factory.newXPath();
        xpath.setNamespaceContext(new APINameSpaceContext());
    }

    static public YandexApiConnector createCached(ContentDBFunc cdb) {
        // The cache is the one built by CacheDB.forBing.
        CacheDB cache = CacheDB.forBing(cdb);
        return new YandexApiConnector(cache);
    }

    static public YandexApiConnector createCached(Cache cache) {
        return new YandexApiConnector(cache);
    }

    static public YandexApiConnector createMapCached() {
        return createCached(new MapCache());
    }

    @Override
    @Nullable
    public Integer getDocsCountUncached(@NotNull CacheEntity.ID id) {
        String requestURL = buildRequest(id);
        // An ID with no words yields an empty URL and null, which is not cached.
        if(!requestURL.isEmpty()) {
            return docsCountFor(httpRequest(requestURL));
        }
        return null;
    }
    
    @NotNull
    protected String buildRequest(@NotNull CacheEntity.ID id) {
        // Emptiness is checked over all words together. Tokens go into text, prevs into holdreq,
        // both URL-encoded, and numdoc=1 is always added.
        Set<String> all = Sets.newHashSet(id.getPrevs());
        all.addAll(id.getTokens());
        if(all.isEmpty()) return "";
        StringBuilder req = new StringBuilder(serviceURL).append("?text=")
                .append(CollectionUtils.collectToString(encoded(id.getTokens()), "+"));
        if(!id.getPrevs().isEmpty()) req.append("&holdreq=").append(CollectionUtils.collectToString(encoded(id.getPrevs()), "+"));
        req.append("&numdoc=1");
        return req.toString();
    }

    /**
     * Парсим ответ.
     * Ищем фрагмент по регулярному выражению "Яндекс: Нашлось .* ответов"
     * Получаем число как комбинацию числа и множителя(тыс|млн) из первого фрагмента, который удалось разобрать.
     * @param response неформатированная строка
     * @return количество документов или -1 если не получилось, null для пустого ответа
     */
    @Nullable
    static protected Integer docsCountFor(@Nullable String response) {
        if(response == null || response.isEmpty()) {
            return null;
        }
        // The dot does not match line breaks, and the greedy .* runs to the last " ответов" on
        // that line.
        Pattern pattern = Pattern.compile("Яндекс: Нашлось .* ответов");
        Matcher matcher = pattern.matcher(response);
        int num = -1;
        while (matcher.find())
        {
            String section = response.substring(matcher.start(), matcher.end());
            String prefix = "Яндекс: Нашлось ";
            int start = section.indexOf(prefix) + prefix.length();
            // end is the first " ответов" inside the section, so a greedy match spanning two
            // phrases is cut at the first one.
            int end = section.indexOf(" ответов");
            section = section.substring(start, end);
            try {
                // a plain number has no multiplier after it
                int space = section.indexOf(" ");
                String number = space < 0 ? section : section.substring(0, space);
                // "12 тыс" gives 12000 and "3 млн" gives 3000000. This is int arithmetic, so a
                // millions value above 2147 wraps around.
                num = Integer.valueOf(number.trim());
                if(section.contains("млн")) {
                    num *= 1000000;
                }
                else if(section.contains("тыс")) {
                    num *= 1000;
                }
                // The first match that parses wins. If none parses, -1 is returned, which
                // getDocsCount caches as a result.
                break;
            }
            catch (NumberFormatException ex) {
                // try the next match
            }
        }
        return num;
    }

    @Override
    public String getComment(CacheEntity.ID id) {
        // The comment is the request URL itself.
        return buildRequest(id);
    }
}
