package encoding;

import java.io.OutputStream;

/**
 * Writes data onto a stream.
 */
public interface DataEncoder {
    /**
     * Returns whether all of data was written.
     */
    boolean encode(Object data, OutputStream outputStream);

    String getId();
}
