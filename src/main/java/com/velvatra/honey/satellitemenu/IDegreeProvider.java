/*
 * Supplies angle values given an item count and a total span in radians.
 */
package com.velvatra.honey.satellitemenu;

public interface IDegreeProvider {

	float[] getDegrees(int itemCount, float totalRadians);

}
