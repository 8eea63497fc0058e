package com.zalsanex.blocksearch.client;

/**
 * Per-entity glow override: a glowing flag and the ARGB color to glow in.
 */
public interface EntityGlowable {
    void blocksearch_setGlowing(boolean glowing);

    boolean blocksearch_isGlowing();

    int blocksearch_getGlowColor();

    /**
     * The color is packed ARGB, with alpha in the top byte.
     */
    void blocksearch_setGlowColor(int argb);
}
