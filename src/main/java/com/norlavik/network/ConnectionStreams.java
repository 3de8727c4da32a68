/*
 * Gives a connection handler its input and output streams and the peer's address, so handlers
 * never touch the socket itself.
 */
package com.norlavik.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ConnectionStreams {
	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;

	String getRemoteAddress();
}
