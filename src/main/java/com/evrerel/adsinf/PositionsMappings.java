/*
 * Holds one position string per slot; getPos returns null when it is unset.
 */
package com.evrerel.adsinf;

/**
 * The ad server position ("pos" targeting value) of one ad slot, by slot index.
 */
public class PositionsMappings {
    private String pos;

    public String getPos() {
        return pos;
    }
}
