// Replacement slf4j 1.7 binding (see AndroidLogger): hands out one AndroidLogger per name.
package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class StaticLoggerBinder {
    public static String REQUESTED_API_VERSION = "1.6.99";
    private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();
    private final ConcurrentMap<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

    public static StaticLoggerBinder getSingleton() {
        return SINGLETON;
    }

    private final ILoggerFactory factory = new ILoggerFactory() {
        public Logger getLogger(String name) {
            Logger logger = loggers.get(name);
            if (logger == null) {
                loggers.putIfAbsent(name, new AndroidLogger(name));
                logger = loggers.get(name);
            }
            return logger;
        }
    };

    public ILoggerFactory getLoggerFactory() {
        return factory;
    }

    /**
     * Names AndroidLogger itself, where slf4j-android's binder names its AndroidLoggerFactory
     * class.
     */
    public String getLoggerFactoryClassStr() {
        return AndroidLogger.class.getName();
    }
}
