/*
 * A Mapper that casts its input to Throwable and rethrows it through FunctionUtils.rethrow, never
 * returning normally.
 */
package unnamed;

/** Rethrows a throwable. */
public final class RethrowFunction implements FunctionUtils.Mapper {

  public static final RethrowFunction INSTANCE = new RethrowFunction();

  @Override
  public Object apply(Object input) {
    FunctionUtils.rethrow((Throwable) input);
    throw null;  // unreachable
  }
}
