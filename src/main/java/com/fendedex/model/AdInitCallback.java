package com.fendedex.model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Told by AdsRunner which ad networks are set up.
 */
class AdInitCallback {
    private static final Logger logger = LoggerFactory.getLogger(AdInitCallback.class);

    void onInitialized(String network) {
        logger.info("ads initialized:{}", network);
    }
}
