/*
 * Immutable settings for one modeling session: search mode, length restriction with its min and
 * max bounds, area filter, result count and a flag for cognitive rules. The three static factories
 * each fix one mode and restriction pair and use the default result count. The enums' toString
 * methods give display labels, and the outer toString builds a one-line summary for logs.
 */
package modeling;

import ComplexModel.AreaFilter;

import java.io.Serializable;

import org.apache.http.annotation.ThreadSafe;

/**
 * Служебные настройки для сессии моделирования - способ поиска и ограничения
 * длины цепочек, вид фильтра отбираемых результатов.
 */
@ThreadSafe
public class SessionOptions implements Serializable {

  /**
   * toString returns a fixed display label for each constant.
   */
  public enum SearchMode {

    BETWEEN, UNKNOWN;

    @Override
    public String toString() {
      // Both constants have a branch; a constant added without one would print as an empty string.
      String name = "";
      if (this == BETWEEN) {
        name = "\u041f\u043e\u0438\u0441\u043a \u0441 \u0438\u0437\u0432\u0435\u0441\u0442\u043d\u044b\u043c \u0437\u043d\u0430\u043a\u043e\u043c";
      } else if (this == UNKNOWN) {
        name = "\u041f\u043e\u0438\u0441\u043a \u043d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u043e\u0433\u043e \u0437\u043d\u0430\u043a\u0430";
      }
      return name;
    }
  }

  public enum RangeRestriction {

    NEAREST, RANGE, FIXED;

    @Override
    public String toString() {
      // Each constant gets its own display label; an unmatched constant would print as an empty
      // string.
      String name = "";
      if (this == NEAREST) {
        name = "\u0411\u043b\u0438\u0436\u0430\u0439\u0448\u0438\u0439 \u0437\u043d\u0430\u043a";
      } else if (this == RANGE) {
        name = "\u0414\u0438\u0430\u043f\u0430\u0437\u043e\u043d \u0434\u043b\u0438\u043d";
      } else if (this == FIXED) {
        name = "\u0424\u0438\u043a\u0441\u0438\u0440\u043e\u0432\u0430\u043d\u043d\u0430\u044f \u0434\u043b\u0438\u043d\u0430";
      }
      return name;
    }
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("SessionOptions: mode = ").append(mode);
    sb.append(", range = ").append(range);
    // Bounds are printed only when the restriction is not NEAREST, although NEAREST options still
    // store them.
    if (range != RangeRestriction.NEAREST) {
      sb.append(", derivation length = [").append(min).append(", ").append(max).append("]");
    }
    // A null filter is reported as individual rather than printed.
    if (areaFilter == null) {
      sb.append(", areaFilter = individual");
    } else {
      sb.append(", areaFilter = ").append(areaFilter.toString());
    }
    return sb.toString();
  }
  private final SearchMode mode;
  private final RangeRestriction range;
  private final int min;
  private final int max;
  public final int countOfResultSigns;
  /**
   * The result count every factory below uses.
   */
  public static final int DEFAULT_COUNT_OF_RESULT_SIGNS = 100;
  public final AreaFilter areaFilter;
  public final boolean useCognRules;

  public SessionOptions(SearchMode mode, RangeRestriction range, int min, int max, AreaFilter areaFilter,
          int countOfResultSigns, boolean useCognRules) {
    this.mode = mode;
    this.range = range;
    this.min = min;
    this.max = max;
    this.areaFilter = areaFilter;
    this.countOfResultSigns = countOfResultSigns;
    this.useCognRules = useCognRules;
  }

  /**
   * BETWEEN with NEAREST; min and max are kept but are left out of toString.
   */
  public static SessionOptions forNearestBetween(int min, int max, AreaFilter areaFilter, boolean useCognRules) {
    return new SessionOptions(SearchMode.BETWEEN, RangeRestriction.NEAREST, min, max, areaFilter,
            SessionOptions.DEFAULT_COUNT_OF_RESULT_SIGNS, useCognRules);
  }

  public static SessionOptions forUnknown_inRange(int min, int max, AreaFilter areaFilter, boolean useCognRules) {
    return new SessionOptions(SearchMode.UNKNOWN, RangeRestriction.RANGE, min, max, areaFilter,
            SessionOptions.DEFAULT_COUNT_OF_RESULT_SIGNS, useCognRules);
  }

  /**
   * Заглушка для поиска ближайшего неизвестного знака.
   */
  public static SessionOptions forUnknown_nearest(AreaFilter areaFilter, boolean useCognRules) {
    // Always stores min 1 and max 7, whatever the caller needs.
    return new SessionOptions(SearchMode.UNKNOWN, RangeRestriction.NEAREST, 1, 7, areaFilter,
            SessionOptions.DEFAULT_COUNT_OF_RESULT_SIGNS, useCognRules);
  }

  public int getMax() {
    return max;
  }

  public int getMin() {
    return min;
  }

  public SearchMode getMode() {
    return mode;
  }

  public RangeRestriction getRange() {
    return range;
  }
}
