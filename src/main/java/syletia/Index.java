/*
 * Keeps an inverted index from each unit to the set of annotated texts whose annotation lists it,
 * and ranks texts for a query by summing TF-IDF weights. The constructor fills the index from the
 * texts, then initTransient derives a unit-by-name lookup and a TF_IDF calculator from those same
 * texts; only the index itself is a non-transient field. save writes just the distinct texts, and
 * read rebuilds a whole Index from them through the constructor, so the derived fields are
 * recomputed there. A query goes from term strings to units, then to per-text scores.
 */
package syletia;

import ComplexModel.PUnit;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import decision.RegressModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import modeling.CommonStructures;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import report.ReportWithStats;

import utils.CollectionUtils;

import syletia.entity.AnnotatedText;
import syletia.entity.RankedSentence;
import syletia.entity.RankedUnit;
import syletia.entity.TF_IDF;

public class Index implements Serializable {

	private final static Logger LOG = LoggerFactory.getLogger(Index.class);
	/**
	 * Posting lists: a text appears once per unit even if its annotation lists that unit more than
	 * once, since the values are sets.
	 */
	private final HashMap<PUnit, HashSet<AnnotatedText>> index;
	/**
	 * Transient fields are skipped by default Java serialization, so after such deserialization
	 * they stay null until initTransient runs.
	 */
	private transient HashMap<String, PUnit> termsToUnits;
	private transient TF_IDF<AnnotatedText> calculator;

	public Index(@NotNull List<AnnotatedText> texts) {
		index = new HashMap<>();
		for (AnnotatedText t : texts) {
			List<RankedUnit> rUnits = t.annotation;
			for (RankedUnit ru : rUnits) {
				PUnit pUnit = ru.unit;
				put(index, pUnit, t);
			}
		}//that is we get a inverted index

		// Must follow the loop, because initTransient reads the finished index.
		initTransient();
	}

	public final void initTransient() {
		termsToUnits = new HashMap<>();
		// A text sits in several posting lists; collecting into a set makes each text count once
		// for the calculator.
		Set<AnnotatedText> texts = new HashSet<>();
		for (Set<AnnotatedText> txt : index.values()) {
			texts.addAll(txt);
		}
		for (AnnotatedText txt : texts) {
			for (RankedUnit ru : txt.annotation) {
				// If two units share a name, only one survives in this map, chosen by set
				// iteration order.
				termsToUnits.put(ru.unit.getName(), ru.unit);
			}
		}
		// Часто (в отличие от Index.index) для Index.calculator нет сохранённых данных. Почему?
		calculator = new TF_IDF<>(texts, index.keySet());
	}

	public int getDocsCount(@NotNull PUnit unit) {
		Set<AnnotatedText> docs = index.get(unit);
		// A unit that no annotation mentions counts as appearing in zero documents.
		if (docs == null) {
			return 0;
		}
		return docs.size();
	}

	public static Index createMock() {
		List<AnnotatedText> texts = Lists.newArrayList(
				AnnotatedText.createMock("dog eat pedigree. after eating dog go for a walk"),
				AnnotatedText.createMock("cat eat mouses. mouses don't like cat")
		);
		return new Index(texts);
	}

	private static void put(Map<PUnit, HashSet<AnnotatedText>> map, PUnit unit, AnnotatedText text) {
		HashSet<AnnotatedText> set = map.get(unit);
		// A posting set is created the first time a unit is seen; later texts join the existing
		// set.
		if (set == null) {
			set = Sets.newHashSet();
		} else {
			set.add(text);
		}
		set.add(text);
		map.put(unit, set);
	}

	@NotNull
	public Map<AnnotatedText, Double> retrieve(@NotNull List<PUnit> units) {
		// Each text's score is the sum, over the query units, of the calculator's weight for that
		// unit in that text. For units a and b weighing 0.3 and 0.2 in text T, T scores 0.5; a
		// unit repeated in the list is added again. Texts matching no unit are absent rather than
		// scored 0.
		Map<AnnotatedText, Double> map = new HashMap<>();
		for (PUnit unit : units) {
			Collection<AnnotatedText> docs = index.get(unit);
			// Unknown units add nothing, so a query with no known units yields an empty map.
			if (docs == null || docs.isEmpty()) {// insufficient info :)
				continue;//TODO: logging
			}
			for (AnnotatedText d : docs) {
				double weight = calculator.calc(unit, d);
				CollectionUtils.incValue(map, d, weight);
			}
		}
		return map;
	}

	@NotNull
	public Map<AnnotatedText, Double> retrieve(@NotNull Collection<String> terms) {
		List<PUnit> units = new ArrayList<>();
		// Terms with no unit of that name are dropped silently.
		for (String term : terms) {
			if (termsToUnits.containsKey(term)) {
				units.add(termsToUnits.get(term));
			}
		}
		return retrieve(units);
	}

	@NotNull
	public Set<PUnit> getKeys() {
		// Callers get a read-only view of the live key set.
		return Collections.unmodifiableSet(index.keySet());
	}

	public void save(@NotNull File file) throws IOException {
		try (ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file), 64_000))) {
			// Only the distinct texts go to the file; no count or end marker is written, so read
			// stops at end of file.
			Set<AnnotatedText> set = new HashSet<>();
			for (HashSet<AnnotatedText> st : index.values()) {
				set.addAll(st);
			}
			int i = 0;
			for (AnnotatedText text : set) {
				// writeUnshared plus a reset after every eleventh text (when i reaches 11) keeps
				// the stream's table of written objects from growing with the file; objects shared
				// across a reset are written again.
				oos.writeUnshared(text);
				if (++i > 10) {
					oos.reset();
					i = 0;
				}
			}
		}
		LOG.info("Index saved at {}", file);
	}

	@NotNull
	public static Index read(@NotNull File file) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file), 64_000));
		List<AnnotatedText> list = new ArrayList<>();
		try {
			Object obj;
			// Objects that are not AnnotatedText are skipped; the end of the file ends the loop
			// through the EOFException below.
			while ((obj = ois.readObject()) != null) {
				if (AnnotatedText.class.isAssignableFrom(obj.getClass())) {
					list.add((AnnotatedText) obj);
				}
			}
		} catch (EOFException ignored) {
		} finally {
			ois.close();
		}
		// The constructor rebuilds the postings and the calculator from the texts read.
		return new Index(list);
	}

	@NotNull
	public static Index makeIndexForPreprocessed(List<ReportWithStats> searchReports, RegressModel model,
	                                             CommonStructures structs,
	                                             int sizeOfAnnotation,
	                                             @Nullable Integer maxCountOfSuitableUnits) throws Exception {
		// A set, so equal ranked sentences collapse into one; reports that give no sentence or an
		// empty ranked set are left out below.
		Set<RankedSentence> rankedSentences = Sets.newHashSet();
		for (ReportWithStats r : searchReports) {
			RankedSentence rs = RankedSentence.fromPreprocessedQuery(r, structs.getMaps(), model, maxCountOfSuitableUnits);
			if (rs != null && !rs.rankedSet.isEmpty()) {
				rankedSentences.add(rs);
			}
		}

		// The TF-IDF statistics are taken over the kept sentences themselves and passed, with
		// sizeOfAnnotation, to the builder that turns each sentence into an annotated text.
		TF_IDF<RankedSentence> tfIdf = TF_IDF.createFromCollection(rankedSentences);

		AnnotatedText.Builder atBuilder = new AnnotatedText.Builder(tfIdf, sizeOfAnnotation);

		List<AnnotatedText> texts = Lists.newArrayList();
		for (RankedSentence sent : rankedSentences) {
			texts.add(atBuilder.build(sent));
		}

		return new Index(texts);
	}

	/**
	 * Describes all indexed annotated texts, one per line.
	 */
	@NotNull
	public String getInversedDescription() {
		StringBuilder desc = new StringBuilder();
		// Texts come out in hash-set order, so the line order can differ between runs.
		Set<AnnotatedText> values = Sets.newHashSet();
		for (Set<AnnotatedText> set : index.values()) {
			values.addAll(set);
		}
		for (AnnotatedText text : values) {
			desc.append(text.toString()).append("\n");
		}
		return desc.toString();
	}
}
