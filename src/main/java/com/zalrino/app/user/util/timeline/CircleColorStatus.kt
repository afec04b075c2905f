/*
 * Defines a fixed set of three color states as an enum.
 */
package com.zalrino.app.user.util.timeline

enum class CircleColorStatus {
    /**
     * Ordinals follow declaration order, so reordering changes them: RED is 0, LIGHTBLUE is 2.
     */
    RED, YELLOW, LIGHTBLUE
}
