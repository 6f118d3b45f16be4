/*
 * Single-method callback whose test returns a yes-or-no answer.
 */
package unnamed;

public interface BooleanCallback {
    boolean test();
}
