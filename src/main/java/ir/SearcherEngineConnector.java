package ir;

import com.google.common.collect.Collections2;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ошибки соединения не критичны: при них возвращается пустой ответ.
 */
//TODO: нет способа часть вызовов функции назвать критическими, а какие то не
public abstract class SearcherEngineConnector {
    protected static final Logger logger = LoggerFactory.getLogger(SearcherEngineConnector.class);

    private HttpClient httpClient;
    private final Cache cache;

    /**
     * Кэширующий обработчик.
     *
     * @param id
     * @return
     */
    @Nullable
    public Integer getDocsCount(@NotNull CacheEntity.ID id) {
        // Cache first. Only non-null results are stored, so a failed request is retried on the
        // next call, while -1 from a response that could not be parsed is stored. A negative cached
        // count (a queued request or such a -1) is asked for again.
        Integer cachedCount = cache.getResults(id);
        if (cachedCount != null && cachedCount >= 0) {
            return cachedCount;
        }
        Integer count = getDocsCountUncached(id);
        if (count != null) {
            cache.reportResult(id, count);
        }
        return count;
    }

    @Nullable
    protected abstract Integer getDocsCountUncached(@NotNull CacheEntity.ID id);

    public abstract String getComment(CacheEntity.ID id);

    /**
     * Ни одного метода не будет без кэша.
     */
    public SearcherEngineConnector(@NotNull Cache cache) {
        HttpParams params = new BasicHttpParams();
        // Uses HTTP/1.1 with UTF-8 for header elements.
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setHttpElementCharset(params, "UTF-8");

        this.httpClient = new DefaultHttpClient(params);
        this.cache = cache;
    }

    public void close() {
        // Shuts down the client's connection manager.
        this.httpClient.getConnectionManager().shutdown();
    }

    /**
     * The words as they go into a request's query string: URL-encoded, so a space, "&", "#" or a
     * non-ASCII letter stays inside its word.
     */
    protected static Collection<String> encoded(Collection<String> words) {
        return Collections2.transform(words, word -> URLEncoder.encode(word, StandardCharsets.UTF_8));
    }

    protected String httpRequest(String query) {
        // Returns "" for an empty query, for a query HttpGet rejects and after any protocol or I/O
        // failure. Callers cannot tell these apart, and docsCountFor maps "" to null, so nothing
        // gets cached.
        if(query == null || query.isEmpty()) {
            return "";
        }
        String result = "";

        try {
            HttpGet httpget = new HttpGet(query);
            HttpResponse response = httpClient.execute(httpget);
            HttpEntity entity = response.getEntity();

            if(entity != null) {
                InputStream instream = entity.getContent();
                StringWriter writer = new StringWriter();
                // The body is decoded as UTF-8 whatever charset the response declares.
                IOUtils.copy(instream, writer, "UTF-8");
                result = writer.toString();
            }

        } catch(ClientProtocolException ex) {
            // Logs the query from character 93 on. A query of 93 characters or fewer logs an empty
            // line.
            logger.info(query.substring(Math.min(93, query.length())));
            logger.error("HTTP request error:{}", ex.toString());
        } catch(IOException | IllegalArgumentException ex) {
            logger.info(query.substring(Math.min(93, query.length())));
            logger.error("HTTP request error:{}", ex.toString());
        }
        return result;
    }
}
