// Stand-in for the Crashlytics Answers shim's loader. The Answers kit (a Crashlytics service) is not rebuilt,
// so there is none to load: create() refuses, as the shim does when the kit is absent.
package com.crashlytics.android.answers.shim;

final class AnswersLoaderFactory {
    private AnswersLoaderFactory() {
    }

    static AnswersEventLogger create() {
        throw new IllegalStateException("Answers kit is not available");
    }
}
