/*
 * Holds the mod identifier and a logger named after it; the private constructor keeps the class
 * from being created.
 */
package com.zalsanex.blocksearch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared identifiers for the Fabric client.
 */
public final class BlockSearch {
    public static final String MODID = "blocksearch";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    private BlockSearch() {
    }
}
