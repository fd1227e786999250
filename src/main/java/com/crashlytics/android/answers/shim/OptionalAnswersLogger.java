/*
 * Picks one event logger when the class is first loaded: it asks AnswersLoaderFactory for one and
 * falls back to the no-op logger if creation throws or yields null. getEventLogger therefore never
 * returns null.
 */
package com.crashlytics.android.answers.shim;

import android.util.Log;

public class OptionalAnswersLogger
{
    private static final AnswersEventLogger eventLogger;

    static
    {
        AnswersEventLogger answersEventLogger;
        try
        {
            answersEventLogger = AnswersLoaderFactory.create();
        }
        catch (NoClassDefFoundError | IllegalStateException ignored)
        {
            answersEventLogger = null;
        }
        catch (Throwable t)
        {
            Log.w("AnswersOptionalLogger", "Unexpected error creating AnswersKitEventLogger", t);
            answersEventLogger = null;
        }

        if (answersEventLogger == null)
        {
            answersEventLogger = NoOpAnswersLogger.create();
        }

        eventLogger = answersEventLogger;
    }

    public static AnswersEventLogger getEventLogger()
    {
        return eventLogger;
    }
}
