// Stand-in for the Crashlytics Answers shim's event type.
package com.crashlytics.android.answers.shim;

public abstract class AnswersEvent {
}
