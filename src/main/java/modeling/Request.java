/*
 * Pairs session options with one modeling query so both travel together as a single serializable
 * value; both fields are set once, in the constructor.
 */
package modeling;

import java.io.Serializable;

import syletia.ModelingQuery;

/**
 * Запрос моделирования с параметрами сессии.
 * 
 */
public class Request implements Serializable {

  private final SessionOptions options;
  private final ModelingQuery query;

  public Request(SessionOptions options, ModelingQuery query) {
    this.options = options;
    this.query = query;
  }

  public SessionOptions getOptions() {
    return options;
  }

  public ModelingQuery getQuery() {
    return query;
  }

}
