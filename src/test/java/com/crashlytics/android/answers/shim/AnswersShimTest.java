package com.crashlytics.android.answers.shim;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** G13: without the Answers kit the optional logger falls back to one that drops events. */
public class AnswersShimTest {

    @Test
    public void withoutTheKitEventsGoToTheNoOpLogger() {
        AnswersEventLogger logger = OptionalAnswersLogger.getEventLogger();
        assertTrue(logger instanceof NoOpAnswersLogger);
        logger.logEvent(new AnswersEvent() {
        });
    }
}
