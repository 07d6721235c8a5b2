/*
 * Stand-in for the phone's backlight, a device that is not rebuilt here: setLightOn does nothing.
 */
package com.siemens.mp.game;

public class Light {

	public static void setLightOn() {
	}
}
