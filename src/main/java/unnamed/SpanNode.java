/*
 * Holds from, to and weight ints and a next node link.
 */
package unnamed;

public final class SpanNode {
  public int from, to, weight;
  public SpanNode next;
}
