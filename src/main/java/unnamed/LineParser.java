/*
 * Contract for parsers that split a line into several strings and may hold pending text.
 */
package unnamed;

import java.io.IOException;

/**
 * The interface for line parsers.
 */
public interface LineParser {
  ParseFlag DEFAULT_FLAG = ParseFlag.NEITHER;

  String[] parseLineMulti(String line)
    throws IOException;

  boolean isPending();

  String getPendingText();
}
