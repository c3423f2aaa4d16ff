/*
 * Stand-in for the exam driver's content model (its UI anchors), which cannot be had: where a component is anchored on its page.
 */
package vue.exam.driver.ui.util;

public enum Anchor
{
    CENTER, NORTH, SOUTH, EAST, WEST, NORTH_EAST, NORTH_WEST, SOUTH_EAST, SOUTH_WEST
}
