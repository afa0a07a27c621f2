/*
 * Holds the mod identifier and one shared SLF4J logger named after it; the private constructor
 * keeps the class from being instantiated.
 */
package com.mivivio.betterpanorama;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BetterPanorama {
    public static final String MOD_ID = "betterpanorama";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private BetterPanorama() {
    }
}
