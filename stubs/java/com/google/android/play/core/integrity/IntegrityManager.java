// Stand-in for the Play Integrity API, which no package registry serves and which needs Google
// Play on a device. It keeps only what the app calls, and it always refuses: every token request
// fails.
package com.google.android.play.core.integrity;

import com.google.android.gms.tasks.Task;

public interface IntegrityManager {
    Task<IntegrityTokenResponse> requestIntegrityToken(IntegrityTokenRequest request);
}
