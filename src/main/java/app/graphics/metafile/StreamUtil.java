/*
 * Skips bytes of an input stream, stopping quietly when the stream ends first.
 */
package app.graphics.metafile;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {
  /**
   * Skips count bytes, or fewer when the stream ends first.
   */
  public static void skip(InputStream input, int count) throws IOException {
    while (count > 0) {
      long skipped = input.skip(count);
      if (skipped <= 0) {
        // skip may return 0 before the end, so one read tells the two apart.
        if (input.read() < 0) { return; }
        skipped = 1;
      }
      // Example: with count 5, skip returns 0 and read gets a byte, so count becomes 4.
      count -= skipped;
    }
  }
}
