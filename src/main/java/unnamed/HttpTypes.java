/*
 * Declares the contracts for HTTP requests, responses and form parts, and lists the HTTP methods
 * with whether each sends a body.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.jsoup.nodes.Document;

/**
 * HTTP connection types.
 */
public interface HttpTypes {
  interface Request extends Chainable<Request> {

  }

  interface Chainable<T extends Chainable> {

  }

  interface Response extends Chainable<Response> {

    Document parse() throws IOException;

    int statusCode();
  }

  interface FormPart {

    String key();

    String value();

    boolean hasInputStream();

    InputStream inputStream();

    String contentType();

  }

  enum Method {
    /**
     * Only POST, PUT and PATCH are marked as carrying a body.
     */
    GET(false), POST(true), PUT(true), DELETE(false), PATCH(true),
    HEAD(false), OPTIONS(false), TRACE(false);

    public final boolean hasBody;

    Method(boolean hasBody) {
      this.hasBody = hasBody;
    }
  }
}
