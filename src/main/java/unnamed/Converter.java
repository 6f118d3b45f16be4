/*
 * Declares a single untyped function that maps one object to another.
 */
package unnamed;

public interface Converter {
    Object apply(Object obj);
}
