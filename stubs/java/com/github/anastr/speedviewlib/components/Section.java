package com.github.anastr.speedviewlib.components;

/**
 * Stand-in for the SpeedView library's gauge section (not served by any registry): a part of the
 * gauge's range, from startOffset to endOffset (0 to 1), drawn in one colour.
 */
public class Section {

    final float startOffset, endOffset;
    int color;
    final Style style;

    public Section(float startOffset, float endOffset, int color, Style style) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.color = color;
        this.style = style;
    }

    public float getStartOffset() {
        return startOffset;
    }

    public float getEndOffset() {
        return endOffset;
    }

    public int getColor() {
        return color;
    }

    public Style getStyle() {
        return style;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
