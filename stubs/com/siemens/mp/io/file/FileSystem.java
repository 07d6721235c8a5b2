/*
 * Not of the phone's API: the MicroEmulator implementation named by --impl. It registers JSR-75's
 * file system, then the "file" scheme again, so that Connector.open wraps each JSR-75 connection
 * in a com.siemens.mp.io.file.FileConnection.
 */
package com.siemens.mp.io.file;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

public class FileSystem extends org.microemu.cldc.file.FileSystem {

	public void registerImplementation(Map parameters) {
		super.registerImplementation(parameters);
		final ConnectorDelegate jsr75 = ImplFactory.getCGFImplementation("file:///");
		// Taken out first, so that registering the wrapper does not unload JSR-75's file system.
		ImplFactory.unregistedGCF("file", jsr75);
		ImplFactory.registerGCF("file", new ConnectorAdapter() {
			public Connection open(String name, int mode, boolean timeouts) throws IOException {
				final javax.microedition.io.file.FileConnection fc = (javax.microedition.io.file.FileConnection) jsr75.open(name, mode, timeouts);
				return new FileConnection() {
					public Enumeration list() throws IOException {
						return fc.list();
					}

					public String getURL() {
						return fc.getURL();
					}

					public void close() throws IOException {
						fc.close();
					}
				};
			}
		});
	}
}
