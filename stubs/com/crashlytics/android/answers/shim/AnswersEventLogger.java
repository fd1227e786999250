// Stand-in for the Crashlytics Answers shim's event logger interface.
package com.crashlytics.android.answers.shim;

public interface AnswersEventLogger {
    void logEvent(AnswersEvent event);
}
