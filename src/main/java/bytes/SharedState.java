package bytes;

/**
 * State shared by the helpers; it holds nothing yet.
 */
public class SharedState {
}
