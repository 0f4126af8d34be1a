/*
 * Picks which path builder and padding layout BubbleDrawable uses.
 */
package com.cytaza.chime.views;

public enum BubbleSide {
    TailLeft,
    TailRight,
    Left,
    Right
}
