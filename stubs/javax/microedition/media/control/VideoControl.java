/*
 * Stand-in for the phone's video control, which MicroEmulator lacks: the members VideoCanvas calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setVisible(boolean visible);

	void setDisplaySize(int width, int height) throws MediaException;

	void setDisplayLocation(int x, int y);

	void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;
}
