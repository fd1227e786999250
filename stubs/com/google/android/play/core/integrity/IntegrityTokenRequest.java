// Stand-in for Play Integrity's token request: carries the nonce.
package com.google.android.play.core.integrity;

public class IntegrityTokenRequest {
    private final String nonce;

    IntegrityTokenRequest(String nonce) {
        this.nonce = nonce;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String nonce;

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public IntegrityTokenRequest build() {
            return new IntegrityTokenRequest(nonce);
        }
    }
}
