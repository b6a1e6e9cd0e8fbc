package checks;

/** Precondition check used by the tensor operations. */
public final class ArgumentChecks {
  private ArgumentChecks() {}

  /** Throws IllegalArgumentException with errorMessage when expression is false. */
  public static void checkArgument(boolean expression, Object errorMessage) {
    if (!expression) {
      // String.valueOf turns a null message into "null" instead of throwing.
      throw new IllegalArgumentException(String.valueOf(errorMessage));
    }
  }
}
