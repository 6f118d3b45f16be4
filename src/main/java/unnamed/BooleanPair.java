/*
 * Declares two parameterless boolean queries, isReady and isDone, for implementers to answer.
 */
package unnamed;

public interface BooleanPair {

    boolean isReady();
    boolean isDone();

}
