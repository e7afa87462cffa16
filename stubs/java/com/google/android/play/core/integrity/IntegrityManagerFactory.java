// Stand-in for the Play Integrity API, which no package registry serves and which needs Google
// Play on a device. It keeps only what the app calls, and it always refuses: every token request
// fails.
package com.google.android.play.core.integrity;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;

public class IntegrityManagerFactory {
    public static IntegrityManager create(Context context) {
        // The context is ignored and failures are IllegalStateException, where the real manager
        // fails with IntegrityServiceException.
        return request -> Tasks.forException(new IllegalStateException(
                "Play Integrity is not available on this host (project " + request.cloudProjectNumber + ")"));
    }
}
