/*
 * A stateless singleton shared by Task continuations.
 */
package result;

/**
 * The one instance that Task continuations refer to.
 */
public class ResultHolder {
    public static final ResultHolder INSTANCE = new ResultHolder();
}
