package unnamed;

/**
 * Marker type for a mapping from an input type to a result type.
 *
 * @param <TInput>  the input type.
 * @param <TResult> the result type.
 */
public interface Mapper<TInput, TResult> {
}
