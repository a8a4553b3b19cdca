/*
 * Decodes an eight-byte header record: an unsigned 16-bit count, then a three-byte info triple
 * taken from four bytes, then a 16-bit value that is dropped.
 */
package app.graphics.metafile;

import vendor.document.core.Triple;

import java.io.IOException;

public class Header extends StateElement {
  public int count = 0;
  public Triple info = Triple.EMPTY;

  public Header() {
    type = 2;
  }

  public Triple getInfo() {
    return info;
  }

  public int getCount() {
    return count;
  }

  public void readFrom(ByteReader input) throws IOException {
    count = input.readUnsignedShort();
    info = input.readTriple();
    // Discard the trailing 16-bit value.
    input.readUnsignedShort();
  }
}
