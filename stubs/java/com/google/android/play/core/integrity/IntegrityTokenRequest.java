// Stand-in for the Play Integrity API, which no package registry serves and which needs Google
// Play on a device. It keeps only what the app calls, and it always refuses: every token request
// fails.
package com.google.android.play.core.integrity;

public class IntegrityTokenRequest {
    /**
     * These are public fields here, while the real class offers cloudProjectNumber() and nonce()
     * as methods.
     */
    public final Long cloudProjectNumber;
    public final String nonce;

    private IntegrityTokenRequest(Builder builder) {
        cloudProjectNumber = builder.cloudProjectNumber;
        nonce = builder.nonce;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Long cloudProjectNumber;
        private String nonce;

        public Builder setCloudProjectNumber(long cloudProjectNumber) {
            this.cloudProjectNumber = cloudProjectNumber;
            return this;
        }

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public IntegrityTokenRequest build() {
            return new IntegrityTokenRequest(this);
        }
    }
}
