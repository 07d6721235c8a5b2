/*
 * Stand-in for the phone's frame positioning control, which MicroEmulator lacks: the members
 * VideoCanvas calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface FramePositioningControl extends Control {

	int mapTimeToFrame(long mediaTime);

	int skip(int framesToSkip);
}
