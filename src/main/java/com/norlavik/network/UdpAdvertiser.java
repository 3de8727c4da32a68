/*
 * Runs as a daemon thread that, each round, sends every site-local address of this host as ASCII
 * text to the configured address and port. Each round lists the addresses again and binds a
 * datagram socket to each local address on source port 13546. It sends every message from that
 * socket and then closes it. A failure on one address is logged and does not stop the others.
 * shutdown clears the running flag and interrupts the thread, so a pending sleep ends at once and
 * the loop exits.
 */
package com.norlavik.network;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Periodically sends the site-local host addresses, ASCII encoded, as
 * datagrams to the given address and port
 */

public class UdpAdvertiser extends Thread {

	private static final Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	/**
	 * Volatile so that a shutdown call from another thread is seen by the run loop.
	 */
	private volatile boolean running = true;

	private final InetAddress address;
	private final int intervalMs;
	private final int port;
	private DatagramSocket socket;

	public UdpAdvertiser(InetAddress address, int port, int millis) {
		super("LocalUDPAdvertiser-Thread");
		// As a daemon thread it does not keep the JVM running.
		setDaemon(true);
		this.address = address;
		this.port = port;
		this.intervalMs = millis;
	}

	/**
	 * ASCII is an alias of US-ASCII, which every Java platform must support, so the AssertionError
	 * branch is not reached in practice.
	 */
	private Collection<byte[]> toAsciiBytes(Collection<String> ips) {
		Collection<byte[]> result = new ArrayList<byte[]>(ips.size());
		for (String ip : ips) {
			try {
				result.add(ip.getBytes("ASCII"));
			} catch (UnsupportedEncodingException ex) {
				throw new AssertionError(ex);
			}
		}
		return result;
	}

	public void shutdown() {
		running = false;
		this.interrupt();
	}

	@Override
	public void run() {
		while (running) {
			// Addresses are listed again each round, so interface changes show up in the next
			// round.
			Collection<InetAddress> localAddresses = NetworkUtils.listSiteLocalAddresses(NetworkUtils.listInterfaces());
			Collection<byte[]> messages = toAsciiBytes(NetworkUtils.listHostAddresses(localAddresses));

			// Every message goes out from every local address, for example two addresses give four
			// datagrams per round.
			for (InetAddress localAddress : localAddresses) {
				try {
					InetSocketAddress socketAddress = new InetSocketAddress(localAddress,
							13546);

					// Binding to a fixed source port can fail when that port is in use, and then
					// this address is skipped for the round.
					socket = new DatagramSocket(socketAddress);
					try {
						for (byte[] mesg : messages) {
							DatagramPacket dp = new DatagramPacket(mesg,
									mesg.length, address, port);
							socket.send(dp);
						}
					} catch (IOException ex) {
						logger.debug("send broadcast datagram", ex);
					}
				} catch (BindException ex) {
					// someone else is already listening on the same port
					// ignore it!
					logger.debug("", ex);
				} catch (SocketException ex) {
					// something else went wrong
					logger.debug("", ex);
				} finally {
					// Closes the socket of this address before the next address is bound.
					if (socket != null) {
						socket.close();
					}
				}
			}

			try {
				// An interrupt during this sleep calls shutdown, which clears running and ends the
				// loop.
				sleep(intervalMs);
			} catch (InterruptedException ex) {
				logger.debug("advertiser shutdown", ex);
				this.shutdown();
			}
		}
	}
}
