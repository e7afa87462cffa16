package bytes;

import java.util.Base64;

/**
 * An immutable run of bytes.
 */
public class ByteData {
    private final byte[] data;

    private ByteData(byte[] data) {
        this.data = data;
    }

    public static ByteData of(byte[] data) {
        return new ByteData(data.clone());
    }

    public String toBase64() {
        return Base64.getEncoder().encodeToString(data);
    }
}
