package com.solrodex.smap.scenario.novels;

/**
 * One link of a scenario's chain.
 */
public interface ChainsObject {

    /** The link after this one, or null on the last. */
    ChainsObject getNext();
}
