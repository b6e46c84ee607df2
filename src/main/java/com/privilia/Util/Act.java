/*
 * Lists four directions for an animated move, each naming the edge it starts from and the edge it
 * ends at.
 */
package com.privilia.Util;

/**
 *
 * Animation direction
 */

public enum Act {
	RIGHT_TO_LEFT, LEFT_TO_RIGHT,BOTTOM_TO_TOP,TOP_TO_BOTTOM
}
