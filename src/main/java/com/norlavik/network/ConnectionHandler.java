package com.norlavik.network;

import java.io.IOException;

/**
 * Per-connection callback that a TcpServer runs on its executor; close may receive null streams.
 */
public interface ConnectionHandler {
	// note IO errors only need be thrown when the Server wants to discard the
	// handler
	public void handle(ConnectionStreams streams) throws IOException;
	// everything beyond IO errors should be caught and logged
	public void close(ConnectionStreams streams);
}
