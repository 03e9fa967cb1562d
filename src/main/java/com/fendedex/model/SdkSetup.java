package com.fendedex.model;

/**
 * Process-wide set-up: a crash is kept (AppUtils.saveException) for upload at the next start,
 * then handed on to the handler that was there before.
 */
class SdkSetup {
    private static boolean done;

    static synchronized void init() {
        if (done) {
            return;
        }
        done = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                AppUtils.saveException(e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }
}
