/*
 * A node of a circular doubly linked list over an 8192-byte buffer, where the bytes from pos up to
 * limit are readable. Only owner segments accept writes, and shared marks data that another
 * segment also references, which blocks compaction.
 */
package unnamed;

public final class Segment {
  public final byte[] data;
  public int pos;
  public int limit;
  public boolean owner;
  public boolean shared;
  public Segment next;
  public Segment prev;

  public Segment pop() {
    // A segment linked to itself is the only one in the list, so null is returned.
    Segment newNext = next == this ? null : next;
    prev.next = next;
    next.prev = prev;
    next = null;
    prev = null;
    return newNext;
  }

  public Segment push(Segment segment) {
    segment.prev = this;
    segment.next = next;
    next.prev = segment;
    next = segment;
    return segment;
  }

  public void writeTo(Segment sink, int byteCount) {
    if (!sink.owner) throw new IllegalArgumentException();

    // Without enough tail room, unread bytes move to the front: with pos 5000, limit 8000 and 1000
    // new bytes, 3000 bytes shift to index 0 and limit ends at 4000.
    if (sink.limit + byteCount > 8192) {
      if (sink.shared) throw new IllegalArgumentException();

      if (sink.limit + byteCount - sink.pos > 8192) throw new IllegalArgumentException();
      System.arraycopy(sink.data, sink.pos, sink.data, 0, sink.limit - sink.pos);
      sink.limit -= sink.pos;
      sink.pos = 0;
    }

    System.arraycopy(data, pos, sink.data, sink.limit, byteCount);
    sink.limit += byteCount;
    pos += byteCount;
  }

  public Segment(Segment shareMeFrom) {
    data = shareMeFrom.data;
    pos = shareMeFrom.pos;
    limit = shareMeFrom.limit;

    owner = false;
    shared = true;
    shareMeFrom.shared = true;
  }

  /**
   * Creates a shared segment over the given bytes that does not own them.
   */
  public Segment(byte[] data, int pos, int limit) {
    this.data = data;
    this.pos = pos;
    this.limit = limit;
    owner = false;
    shared = true;
  }

  public Segment() {
    data = new byte[8192];
    owner = true;
    shared = false;
  }
}
