package com.github.anastr.speedviewlib.components;

/**
 * Stand-in for the SpeedView library's section style (not served by any registry): how a section's
 * arc ends.
 */
public enum Style {
    SQUARE, ROUND, BUTT
}
