/*
 * Reads little-endian values from an InputStream and keeps a running byte count in position, which
 * each read and skip advances by its full width, even past end of stream; Header pulls its fields
 * through it in order.
 */
package app.graphics.metafile;

import vendor.document.core.Triple;

import java.io.IOException;
import java.io.InputStream;

public class ByteReader {
  public InputStream input;
  public int position;
  
  public ByteReader(InputStream input) {
    this.input = input;
  }
  
  public int getPosition() {
    return position;
  }
  
  /** At end of stream 0, as the wider reads give. */
  public int readUnsignedByte() throws IOException {
    position++;
    int b = input.read();
    return b < 0 ? 0 : b;
  }
  
  // Reads four bytes and keeps the first three; the fourth is discarded.
  public Triple readTriple() throws IOException {
    int a = readUnsignedByte();
    int b = readUnsignedByte();
    int c = readUnsignedByte();
    readUnsignedByte();
    return new Triple(a, b, c);
  }
  
  public int readInt() throws IOException {
    // The first byte read is the lowest, so bytes 01 02 00 00 give 0x0201 = 513, and position
    // moves by four even when the stream is already exhausted.
    position += 4;
    int b1 = input.read();
    if (b1 < 0) { return 0; }
    int b2 = input.read() << 8;
    int b3 = input.read() << 16;
    int b4 = input.read() << 24;
  
    return b1 + b2 + b3 + b4;
  }
  
  public int readShort() throws IOException {
    int n = readUnsignedShort();
  
    // Convert to signed.
    return (n > Short.MAX_VALUE) ? n - 65536 : n;
  }
  
  public int readUnsignedShort() throws IOException {
    position += 2;
    int b1 = input.read();
    if (b1 < 0) { return 0; }
    int b2 = input.read() << 8;
  
    return (b1 + b2) & 0xFFFF;
  }
  
  public void skip(int bytes) throws IOException {
    position += bytes;
    StreamUtil.skip(input, bytes);
  }
}
