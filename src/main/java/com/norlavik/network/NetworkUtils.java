/*
 * Lists the machine's network interfaces and reduces them to site-local addresses and their text
 * forms. listInterfaces feeds listSiteLocalAddresses, whose result listHostAddresses turns into
 * strings. Both the device info reply and the UDP advertiser use this chain. A failing interface
 * query gives an empty result instead of an exception, so callers just see no addresses.
 */
package com.norlavik.network;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkUtils {

	private static final Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	/**
	 * Never returns null; the list keeps the platform's enumeration order.
	 */
	public static Collection<NetworkInterface> listInterfaces() {
		Enumeration<NetworkInterface> e = getInterfaceEnumeration();
		ArrayList<NetworkInterface> l = new ArrayList<NetworkInterface>();
		while (e.hasMoreElements()) {
			NetworkInterface netIface = e.nextElement();
			logger.debug("iface found  {}", netIface.getDisplayName());
			l.add(netIface);
		}
		return l;
	}

	/**
	 * Keeps only addresses for which InetAddress.isSiteLocalAddress is true, so loopback and
	 * public addresses are dropped; the order is interface first, then address within an
	 * interface.
	 */
	public static Collection<InetAddress> listSiteLocalAddresses(
			Collection<NetworkInterface> interfaces) {
		ArrayList<InetAddress> addresses = new ArrayList<InetAddress>();
		for (NetworkInterface networkInterface : interfaces) {
			Enumeration<InetAddress> e = networkInterface.getInetAddresses();
			while (e.hasMoreElements()) {
				InetAddress address = e.nextElement();
				if (address.isSiteLocalAddress()) {
					addresses.add(address);
				}
			}
		}
		return addresses;
	}

	/**
	 * Produces one string per address, in the same order, for example a two-address list gives two
	 * strings.
	 */
	public static Collection<String> listHostAddresses(
			Collection<InetAddress> addresses) {
		ArrayList<String> result = new ArrayList<String>(addresses.size());
		for (InetAddress address : addresses) {
			result.add(address.getHostAddress());
		}
		return result;
	}

	/**
	 * NetworkInterface.getNetworkInterfaces can throw SocketException or return null; both cases
	 * become an empty enumeration.
	 */
	private static Enumeration<NetworkInterface> getInterfaceEnumeration() {
		Enumeration<NetworkInterface> result;
		try {
			result = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException ex) {
			result = null;
		}
		return result == null ? new EmptyEnumeration() : result;
	}

	/**
	 * nextElement throws NoSuchElementException, as the Enumeration contract requires once
	 * hasMoreElements is false.
	 */
	private static class EmptyEnumeration implements
			Enumeration<NetworkInterface> {

		@Override
		public boolean hasMoreElements() {
			return false;
		}

		public NetworkInterface nextInterface() {
			throw new NoSuchElementException();
		}

		@Override
		public NetworkInterface nextElement() {
			return nextInterface();
		}

	}
}
