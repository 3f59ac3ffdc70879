package ir;

import org.jetbrains.annotations.NotNull;

/**
 * Контракт предусматривает следующее:
 * На запросы, которые контракт предоставлядет может ответить сообщение: тут ответа пока нет либо тут ответа больше не будет.
 * Таким образом, потребитель обязан продолжить работу, когда коннтракт заврешится(ответы из возвращаемых null).
 * Контракт завершается только тогда, когда завершение сигнализируется извне и вполне очевидно, что в этом моменте имеет
 * место быть какого-нибудь процесса, который обработает ответы и отошлет оставшиеся запросы, если список последних не исчерпан.
 */
public interface RequestProvider {
    /**
     * null means nothing to hand out right now, not that work is finished. Use countOfUnprocessed
     * for that.
     */
    CacheEntity.ID poll();
    void reportResult(@NotNull CacheEntity.ID id, @NotNull Integer count);
    /**
     * A CrawlThread built to stop when requests are processed ends once this reaches 0.
     */
    int countOfUnprocessed();
    void flush();
}
