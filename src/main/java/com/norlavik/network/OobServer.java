/*
 * Extends the discovery server for Android with two extra TCP servers on ports 13100 and 13101.
 * Each server passes one ConnectionBroadcaster, as its connection handler, to all of its clients.
 * One broadcaster is built over the wifi packet source and one over the sensor registry. The
 * device info reply is rebuilt from android.os.Build fields, and the WIFI_OOB and SENSOR_OOB
 * commands now read a second packet whose status selects start or stop. A payload in that packet
 * is refused. Streaming is switched only by the start and stop methods here. The command replies
 * only acknowledge. Each stop method stops its server if present and then unsubscribes that
 * broadcaster from its source.
 */
package com.norlavik.network;

import android.os.Build;
import android.os.SystemClock;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.norlavik.observer.ConnectionBroadcaster;
import com.norlavik.network.TelemetryProto.DeviceInfo;
import com.norlavik.network.TelemetryProto.DeviceInfo.DeviceInfoBuilder;
import com.norlavik.network.TelemetryProto.DeviceInfo.Platform;
import com.norlavik.network.TelemetryProto.Packet;
import com.norlavik.network.TelemetryProto.Packet.PacketStatus;
import com.norlavik.sensor.SensorReading;
import com.norlavik.sensor.SensorRegistry;
import com.norlavik.wifi.WifiPacket;
import com.norlavik.wifi.WifiServices;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OobServer extends DiscoveryServer {

	private static final Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());
	/**
	 * Callers must use this instance, not DiscoveryServer.instance, to get the Android behaviour.
	 */
	public static final OobServer instance = new OobServer();

	private TcpServer wifiServer;
	private TcpServer sensorServer;
	/**
	 * Replaced by a new broadcaster on each start; the matching stop unsubscribes the current one
	 * from its source.
	 */
	private ConnectionBroadcaster<WifiPacket> wifiHandlers;
	private ConnectionBroadcaster<SensorReading> sensorHandlers;

	public void startWifiOob() {
		if (wifiServer == null || wifiServer.serverSocket.isClosed()) {
			wifiHandlers = new ConnectionBroadcaster<>(WifiServices.INSTANCE
					.getPacketSource());
			try {
				wifiServer = new TcpServer();
				// The same broadcaster object is the handler for every client that connects on
				// port 13100.
				wifiServer.start(wifiHandlers, null, 13100);
			} catch (IOException e) {
				logger.error("error starting wifi oob tcpserver", e);
				// Cleared so that the next start call retries.
				wifiServer = null;
			}
		}
	}

	@Override
	void handleWifiOob(Logger logger, CodedInputStream input, CodedOutputStream output)
			throws IOException {
		// Reads the packet that follows the WIFI_OOB command; its status carries the requested
		// action.
		Packet packet = ProtocolReplies.readMessage(logger, input);
		// A payload means the client is sending data this way, which is refused with an error.
		if (packet.hasPayload()) {
			ProtocolReplies.sendError(logger, output, "Outgoing WIFI_OOB not implemented");
			return;
		}

		// Both the start and the stop status get a plain ack, without touching wifiServer.
		if (PacketStatus.WRITE_ACK_RETVAL_START.equals(packet.getStatus())) {
			ProtocolReplies.sendAck(logger, output);
			return;
		} else if (PacketStatus.READ_NACK_STOP.equals(packet.getStatus())) {
			ProtocolReplies.sendAck(logger, output);
			return;
		}
		// Any other status, including an unset one, is rejected.
		ProtocolReplies.sendError(logger, output, "invalid action");
		return;
	}

	// DeviceInfo
	@Override
	public void sendDeviceInfo(Logger logger, CodedOutputStream output)
			throws IOException {
		// Unlike the base reply, no IP address is sent; the fields come from the device build and
		// the default locale and time zone.
		DeviceInfoBuilder info = DeviceInfo.newBuilder();
		info.setPlatform(Platform.ANDROID);
		info.setTimestamp(System.currentTimeMillis());
		info.setModel(Build.MODEL);
		info.setManufacturer(Build.MANUFACTURER);
		info.setBrand(Build.BRAND);
		info.setOsVersion(Build.VERSION.RELEASE);
		info.setHardware(Build.HARDWARE);
		info.setLocale(Locale.getDefault().toString());
		info.setTimezone(TimeZone.getDefault().getID());
		// Boot time is wall clock minus the time since boot, for example 1,000,000 ms now and
		// 400,000 ms elapsed gives 600,000.
		info.setBootTime(System.currentTimeMillis() - SystemClock.elapsedRealtime());

		ProtocolReplies.sendResult(logger, output, info.build());
	}

	public void stopWifiOob() {
		if (wifiServer != null) {
			wifiServer.stop();
		}
		// Runs even when no server exists, detaching whatever broadcaster the last start created.
		WifiServices.INSTANCE.getPacketSource().unsubscribe(wifiHandlers);
	}

	@Override
	void handleSensorOob(Logger logger, CodedInputStream input, CodedOutputStream output)
			throws IOException {

		// The same two-packet exchange as the wifi command: the status of this second packet picks
		// the action.
		Packet packet = ProtocolReplies.readMessage(logger, input);
		if (packet.hasPayload()) {
			ProtocolReplies.sendError(logger, output, "Outgoing SENSOR_OOB not implemented");
			return;
		}

		if (PacketStatus.WRITE_ACK_RETVAL_START.equals(packet.getStatus())) {
			ProtocolReplies.sendAck(logger, output);
			return;
		} else if (PacketStatus.READ_NACK_STOP.equals(packet.getStatus())) {
			ProtocolReplies.sendAck(logger, output);
			return;
		}

		ProtocolReplies.sendError(logger, output, "invalid action");
		return;
	}

	public void startSensorOob() {
		if (sensorServer == null || sensorServer.serverSocket.isClosed()) {
			sensorHandlers = new ConnectionBroadcaster<>(SensorRegistry.instance);

			try { // start tcpserver on the sensor oob port
				sensorServer = new TcpServer();
				// Port 13101 is fixed; a bind failure is logged and leaves sensorServer null.
				sensorServer.start(sensorHandlers, null, 13101);
			} catch (IOException e) {
				logger.error("error starting sensor oob tcpserver", e);
				sensorServer = null;
			}
		}
	}

	public void stopSensorOob() {
		if (sensorServer != null) {
			sensorServer.stop();
		}
		// Detaches the sensor broadcaster from the registry after its server is stopped.
		SensorRegistry.instance.unsubscribe(sensorHandlers);
	}

}
