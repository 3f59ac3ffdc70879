/*
 * Holds one cached count record: a query key (ID) made of preceding words and tokens, a domain,
 * three timestamps and a document count. Factory fixes the domain, so every entity a factory
 * builds carries it. createNew sets count to -1, which isProcessed reads as not yet counted. The
 * constructor stores a copy of the ID, so later changes to the caller's lists do not reach the
 * entity. equals and hashCode cover all six fields, so changing a date or the count through a
 * setter also changes the hash.
 */
package ir;

import ComplexModel.PUnit;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import utils.CollectionUtils;
import utils.CompareUtils;

public class CacheEntity {

    private ID id;
    private String domain;
    private Date created;
    private Date requested;
    private Date crawled;
    /**
     * -1 marks an entity that has not been counted yet (see createNew and isProcessed).
     */
    private Integer count;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ID: ");
        sb.append(id)
                .append(", dom: ").append(domain)
                .append(", created: ").append(created)
                .append(", requested: ").append(requested)
                .append(", crawled: ").append(crawled)
                .append(", count: ").append(count);
        return sb.toString();
    }

    public CacheEntity(ID id, String domain, Date created, Date requested, Date crawled, Integer count) {
        // getCopy goes through the checking constructor, so an ID with empty tokens (which the
        // one-list constructor accepts) makes this throw IllegalArgumentException.
        this.id = id.getCopy();
        this.domain = domain;
        this.created = created;
        this.requested = requested;
        this.crawled = crawled;
        this.count = count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setCrawled(Date crawled) {
        this.crawled = crawled;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setRequested(Date requested) {
        this.requested = requested;
    }

    public Date getCrawled() {
        return crawled;
    }

    public Date getCreated() {
        return created;
    }

    public Date getRequested() {
        return requested;
    }

    public static class ID {

        private static final Logger logger = LoggerFactory.getLogger(ID.class);

        private final List<String> prevs;
        private final List<String> tokens;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // The prev part is left out when prevs is empty, so an ID with only tokens prints as
            // just "tokens: ...".
            if(!prevs.isEmpty()) {
                sb.append("prev: ")
                        .append(CollectionUtils.collectToString(prevs))
                        .append(", ");
            }
            sb.append("tokens: ").append(CollectionUtils.collectToString(tokens));
            return sb.toString();
        }

        public ID(@NotNull List<String> prevs, @NotNull List<String> tokens) {
            // prevs may be empty but tokens may not; both empty gets its own message. Both lists
            // are copied, so the ID does not share them with the caller.
            if(tokens.isEmpty() && prevs.isEmpty()) {
                throw new IllegalArgumentException("Empty ID not allowed.");
            }
            else if(tokens.isEmpty()) {
                throw new IllegalArgumentException("Empty tokens not allowed.");
            }
            this.prevs = Lists.newArrayList(prevs);
            this.tokens = Lists.newArrayList(tokens);
        }

        /**
         * Ничего не проверяет.
         * @param tokens
         */
        public ID(List<String> tokens) {
            this.prevs = Lists.newArrayList();
            // The list is stored as passed, not copied, so the ID shares it with the caller, and
            // later changes to it alter this ID's equality and hash.
            this.tokens = tokens;
        }

        static public ID create(List<PUnit> tokens) {
            // Uses the unchecked constructor, so an empty unit list gives an ID with no tokens.
            return new ID(PUnit.getNames(tokens));
        }

        static public ID create(List<PUnit> prevs, List<PUnit> tokens) {
            // Uses the checking constructor, so empty token units make this throw
            // IllegalArgumentException.
            return new ID(PUnit.getNames(prevs), PUnit.getNames(tokens));
        }

        public List<String> getPrevs() {
            // Returns the internal list, not a copy; changing it changes this ID's hash, which
            // matters while the ID is a map key.
            return prevs;
        }

        public List<String> getTokens() {
            return tokens;
        }

        public ID getCopy() {
            // The lists are copied here and again by the constructor, so the copy shares nothing
            // with this ID.
            return new ID(Lists.newArrayList(prevs), Lists.newArrayList(tokens));
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            final ID other = (ID) obj;
            // Lists compare by content and order, so prevs [a] with tokens [b] is not equal to no
            // prevs with tokens [a, b].
            if ( this.prevs != other.prevs && (this.prevs == null || !this.prevs.equals(other.prevs)) ) return false;
            if ( this.tokens != other.tokens && (this.tokens == null || !this.tokens.equals(other.tokens)) ) return false;
            return true;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            // hash = 79 * (79 * 7 + prevs.hashCode()) + tokens.hashCode(), using the same two
            // lists that equals compares.
            hash = 79 * hash + (this.prevs != null ? this.prevs.hashCode() : 0);
            hash = 79 * hash + (this.tokens != null ? this.tokens.hashCode() : 0);
            return hash;
        }
    }

    public static class Factory {
        private final String domain;

        private Factory(String domain) {
            this.domain = domain;
        }
        private static final String NIGMA_DOMAIN = "www.nigma.ru";
        private static final String BING_DOMAIN = "www.bing.com";
        private static final String TEST_DOMAIN = "test";

        /**
         * Each factory method binds one fixed domain constant; the constructor is private, so
         * these are the only ways to get a Factory.
         */
        static public Factory forNigma() {
            return new Factory(NIGMA_DOMAIN);
        }
        static public Factory forBing() {
            return new Factory(BING_DOMAIN);
        }
        static public Factory forTest() {
            return new Factory(TEST_DOMAIN);
        }

        public String getDomain() {
            return domain;
        }

        public @NotNull CacheEntity createNew(@NotNull ID id) {
            // created and requested get the same Date instance; crawled stays null and count is
            // -1, so isProcessed returns false.
            Date date = new Date();
            return new CacheEntity(id, domain, date, date, null, -1);
        }

        public CacheEntity create(ID id, Date created, Date requested, Date crawled, int count) {
            return new CacheEntity(id, domain, created, requested, crawled, count);
        }

        public CacheEntity create(ID id, Long created, Long requested, Long crawled, int count) {
            // Null millisecond values become null dates, and others become new Date(millis), so a
            // row with no crawl time keeps crawled null.
            Date createdDate = created == null ? null : new Date(created);
            Date requestedDate = requested == null ? null : new Date(requested);
            Date crawledDate = crawled == null ? null : new Date(crawled);
            return new CacheEntity(id, domain, createdDate, requestedDate, crawledDate, count);
        }

    }

    public boolean isProcessed() {
        // Any count of 0 or more counts as processed; 0 returns true, the -1 from createNew
        // returns false.
        return count >= 0;
    }

    public Integer getCount() {
        return count;
    }

    public ID getID() {
        return id;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) return false;
        final CacheEntity other = (CacheEntity) obj;
        if(!CompareUtils.nullableEquals(id, other.id)) return false;
        if(!CompareUtils.nullableEquals(domain, other.domain)) return false;
        if(!CompareUtils.nullableEquals(created, other.created)) return false;
        if(!CompareUtils.nullableEquals(requested, other.requested)) return false;
        if(!CompareUtils.nullableEquals(crawled, other.crawled)) return false;
        // Compares by reference first, so two null counts are equal, then by value.
        if(count != other.count && (count == null || !count.equals(other.count))) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Mixes all six fields in the same order as equals; since setters change the dates and
        // count, an entity's hash is not stable while it sits in a hash-based collection.
        hash = 43 * hash + (this.id != null ? this.id.hashCode() : 0);
        hash = 43 * hash + (this.domain != null ? this.domain.hashCode() : 0);
        hash = 43 * hash + (this.created != null ? this.created.hashCode() : 0);
        hash = 43 * hash + (this.requested != null ? this.requested.hashCode() : 0);
        hash = 43 * hash + (this.crawled != null ? this.crawled.hashCode() : 0);
        hash = 43 * hash + (this.count != null ? this.count.hashCode() : 0);
        return hash;
    }

}
