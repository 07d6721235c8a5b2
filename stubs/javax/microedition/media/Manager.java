/*
 * Stand-in for the phone's media Manager. It takes the place of MicroEmulator's Manager, whose
 * createPlayer(String) returns null, since the project's classes come first on the class path.
 * createPlayer finds the clip in the emulator's file-system folder and plays it with VideoPlayer.
 */
package javax.microedition.media;

import java.io.File;
import java.io.IOException;

import org.microemu.cldc.file.FileSystemFileConnection;

public final class Manager {

	/**
	 * locator is "file://" and the clip's path below the file-system folder, its first part a root.
	 */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		return new VideoPlayer(new File(FileSystemFileConnection.getRoot(null), locator.substring("file://".length())));
	}
}
