// Stand-in for the Play Integrity API, which no package registry serves and which needs Google
// Play on a device. It keeps only what the app calls, and it always refuses: every token request
// fails.
package com.google.android.play.core.integrity;

public interface IntegrityTokenResponse {
    String token();
}
