/*
 * Supplies an event logger whose logEvent discards every event it receives.
 */
package com.crashlytics.android.answers.shim;

class NoOpAnswersLogger implements AnswersEventLogger
{
    public static AnswersEventLogger create()
    {
        return new NoOpAnswersLogger();
    }

    @Override
    public void logEvent(AnswersEvent event)
    {
        // no-op
    }
}
