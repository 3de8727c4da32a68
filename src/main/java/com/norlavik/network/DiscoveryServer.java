/*
 * Serves a command protocol over TCP and runs a UDP thread that advertises this host's addresses.
 * Each client on the main server first completes the handshake in ProtocolReplies. It then sends
 * packets that are dispatched by type until the thread is interrupted or an IOException ends the
 * connection. The WIFI_OOB and SENSOR_OOB handlers are package-visible hooks that reply with an
 * error here and are overridden by OobServer. The start methods rebuild a server or advertiser
 * only when none exists or the previous one has stopped, so repeated start calls are harmless.
 */
package com.norlavik.network;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.norlavik.network.TelemetryProto.DeviceInfo;
import com.norlavik.network.TelemetryProto.DeviceInfo.DeviceInfoBuilder;
import com.norlavik.network.TelemetryProto.DeviceInfo.Platform;
import com.norlavik.network.TelemetryProto.Packet;
import com.norlavik.util.ProtocolConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoveryServer {

	/**
	 * OobServer builds its own separate instance; each object has its own advertiser, server and
	 * handler fields.
	 */
	public static final DiscoveryServer instance = new DiscoveryServer();

	/**
	 * Where the advertiser sends; the system property points it at another host (e.g. 127.0.0.1).
	 */
	public static String advertiseAddress = System.getProperty("indoors.advertise.address", "237.234.183.2");

	private static final Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());
	/**
	 * Null until the first start call; the stop methods leave these fields set, and the next start
	 * checks liveness or socket state.
	 */
	private UdpAdvertiser advertiser;
	private TcpServer mainServer;

	/**
	 * One handler object serves every client of the main server; it has no fields, so each
	 * connection's state lives only in its local streams.
	 */
	ConnectionHandler mainHandler = new ConnectionHandler() {
		@Override
		public void handle(ConnectionStreams streams) throws IOException {
			InputStream in = streams.getInputStream();
			OutputStream out = streams.getOutputStream();
			CodedInputStream input = CodedInputStream.newInstance(in);
			CodedOutputStream output = CodedOutputStream.newInstance(out);
			// Throws IOException on a bad HELLO or version, which ends this connection before any
			// command is read.
			ProtocolReplies.performHandshake(logger, input, output);
		
			// Also ends when a read or write throws IOException, which TcpServer treats as a
			// closed client.
			while (!Thread.currentThread().isInterrupted()) {
				Packet packet = ProtocolReplies.readMessage(logger, input);
				switch (packet.getType()) {
				// These calls are virtual, so on an OobServer instance its overrides answer
				// instead of these base methods.
				case AGENT_INFO:
					sendDeviceInfo(logger, output);
					break;
				case SENSOR_OOB:
					handleSensorOob(logger, input, output);
					break;
				case WIFI_OOB:
					handleWifiOob(logger, input, output);
					break;
				case NOP:
					ProtocolReplies.sendAck(logger, output);
					break;
				default:
					ProtocolReplies.sendError(logger, output, "Unknown Command");
				}
			}
		}

		@Override
		public void close(ConnectionStreams streams) {
		}
	};

	void handleWifiOob(Logger logger, CodedInputStream input, CodedOutputStream output)
			throws IOException {
		DiscoveryServer.logger.debug("enableWifiOob");
		ProtocolReplies.sendError(logger, output, "WIFI_OOB not implemented");
	}

	public void sendDeviceInfo(Logger logger, CodedOutputStream output)
			throws IOException {
		// Uses the first site-local address in interface order; with none, the reply carries
		// "unknown".
		Collection<InetAddress> addresses = NetworkUtils.listSiteLocalAddresses(NetworkUtils.listInterfaces());
		String ip = "unknown";
		if (!addresses.isEmpty()) {
			ip = addresses.iterator().next().getHostAddress();
		}
		DeviceInfoBuilder info = DeviceInfo.newBuilder();
		info.setModel(ProtocolConstants.INSTANCE.protocolName);
		info.setPlatform(Platform.PC);
		info.setTimestamp(System.currentTimeMillis());
		// The OS version field is filled with the IP address here, not with an operating system
		// version.
		info.setOsVersion(ip);
		ProtocolReplies.sendResult(logger, output, info.build());
	}

	void handleSensorOob(Logger logger, CodedInputStream input, CodedOutputStream output)
			throws IOException {
		DiscoveryServer.logger.debug("enableSensorOob");
		ProtocolReplies.sendError(logger, output, "SENSOR_OOB not implemented");
	}

	public void startAdvertiser() {
		// isAlive is false once a previous advertiser thread has finished, so a stopped advertiser
		// is replaced rather than restarted.
		if (advertiser == null || !advertiser.isAlive()) {
			try {
				advertiser = new UdpAdvertiser(
						Inet4Address.getByName(advertiseAddress), 5000, 5000);
				advertiser.start();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
	}

	public void stopAdvertiser() {
		if (advertiser != null) {
			advertiser.shutdown();
		}
	}

	public void startMainServer() {
		if (mainServer == null || mainServer.serverSocket.isClosed()) {
			try {
				mainServer = new TcpServer();
				// A null address binds port 13200 on all local interfaces.
				mainServer.start(mainHandler, null, 13200);
				logger.debug("Starting TcpServer for mainTcpListener");
			} catch (IOException e) {
				e.printStackTrace();
				// Cleared so that the next startMainServer call tries again.
				mainServer = null;
			}
		}
	}

	public void stopMainServer() {
		if (mainServer != null) {
			mainServer.stop();
		}
	}

}
