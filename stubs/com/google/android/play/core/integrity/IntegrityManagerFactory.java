// Stand-in for Play Integrity's IntegrityManagerFactory. Verdicts come from Google's servers, which are not
// rebuilt: every token request fails as "API not available", through the task's failure listener.
package com.google.android.play.core.integrity;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;

public final class IntegrityManagerFactory {
    private IntegrityManagerFactory() {
    }

    public static IntegrityManager create(Context context) {
        return request -> Tasks.forException(new IntegrityServiceException(
                IntegrityServiceException.API_NOT_AVAILABLE, "Integrity API not available"));
    }
}
