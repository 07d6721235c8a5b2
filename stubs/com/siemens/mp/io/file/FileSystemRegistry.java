/*
 * Stand-in for the phone's file system registry: hands on to MicroEmulator's JSR-75 registry.
 */
package com.siemens.mp.io.file;

import java.util.Enumeration;

public class FileSystemRegistry {

	public static Enumeration listRoots() {
		return javax.microedition.io.file.FileSystemRegistry.listRoots();
	}
}
