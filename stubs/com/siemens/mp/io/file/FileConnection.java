/*
 * Stand-in for the phone's file connection: the members the MIDlet calls. Connector.open hands one
 * out for "file:///" URLs once FileSystem is registered.
 */
package com.siemens.mp.io.file;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connection;

public interface FileConnection extends Connection {

	Enumeration list() throws IOException;

	String getURL();
}
