package com.norlavik.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlavik.network.TcpServer;
import com.norlavik.observer.ConnectionBroadcaster;
import com.norlavik.observer.Publisher;
import com.norlavik.sensor.SensorProto.SensorEvent2;
import com.norlavik.sensor.SensorProto.SensorEvent2.SensorType;
import com.norlavik.sensor.SensorReading;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Wi-Fi packets from the packet source to a peer of the stream port (TCP 13100), and the pool's window.
 */
public class WifiPacketStreamTest {

	@Test
	public void peerOfStreamPortReadsPublishedPacketWhole() throws Exception {
		Publisher<WifiPacket> source = WifiServices.INSTANCE.getPacketSource();
		ConnectionBroadcaster<WifiPacket> broadcaster = new ConnectionBroadcaster<WifiPacket>(source);
		TcpServer server = new TcpServer();
		// The broadcaster hands the source's packets to every peer that connects to port 13100.
		server.start(broadcaster, null, 13100);
		WifiPacket packet = new WifiPacket("wlan0", System.currentTimeMillis(), 0x0011223344L, -67, 100);
		packet.setChannel(6);
		packet.setSsid("fair");
		try (Socket peer = new Socket(InetAddress.getLoopbackAddress(), 13100)) {
			// A packet that never comes fails the read after 10 s instead of hanging the test.
			peer.setSoTimeout(10000);
			InputStream in = peer.getInputStream();
			// the peer is served once the server has taken its connection
			for (int i = 0; i < 100 && in.available() == 0; i++) {
				WifiServices.INSTANCE.getPacketSource().accept(packet);
				Thread.sleep(50);
			}
			PacketProtos.PacketProto.Builder received = PacketProtos.PacketProto.newBuilder();
			// The message is read with its length prefix; false means the stream ended first.
			assertTrue(received.mergeDelimitedFrom(in));
			assertEquals(packet.toProto().toByteString(), received.build().toByteString());
			assertEquals("fair", received.build().getSsid());
		} finally {
			// The broadcaster is detached from the source before the server stops.
			broadcaster.detach();
			server.stop();
		}
	}

	@Test
	public void sensorReadingPacketKeepsItsValues() throws Exception {
		SensorReading reading = new SensorReading(5L, 2, "accel", new float[] {0.5f, -9.81f, 3f},
				SensorType.ACCELEROMETER);
		// The reading goes through its bytes, so every value must come back from the wire form.
		SensorEvent2 event = SensorEvent2.newBuilder().mergeFrom(reading.toPacket().toByteString()).build();
		assertEquals(Arrays.asList(0.5f, -9.81f, 3f), event.getValuesList());
		assertEquals(SensorType.ACCELEROMETER, event.getSensorType());
		assertEquals("accel", event.getLabel());
		assertEquals(5L, event.getTimestamp());
	}

	@Test
	public void fetchRecentWaitsForItsAgeAndReturnsOnlyPacketsInside() {
		WifiPool.Reservation reservation = WifiServices.INSTANCE.getPool().reserve(2000);
		long start = System.currentTimeMillis();
		// The old packet is 500 ms before the start and the recent one 300 ms after it; only the
		// recent one is inside an age of 1000 ms.
		WifiPacket old = new WifiPacket("wlan0", start - 500, 1L, -80);
		WifiPacket recent = new WifiPacket("wlan0", start + 300, 2L, -60);
		WifiServices.INSTANCE.getPacketSource().accept(old);
		WifiServices.INSTANCE.getPacketSource().accept(recent);
		try {
			assertEquals(Collections.singleton(recent), reservation.fetchRecent(1000));
			// fetchRecent must have waited until the full age had passed.
			assertTrue(System.currentTimeMillis() - start >= 1000);
		} finally {
			reservation.close();
		}
	}

	@Test
	public void fetchRecentRefusesAgesBeyondTheReservationAndReleasedReservations() {
		WifiPool.Reservation reservation = WifiServices.INSTANCE.getPool().reserve(1000);
		try {
			// 1001 ms is one past the 1000 ms reserved.
			reservation.fetchRecent(1001);
			throw new AssertionError("age beyond the reservation accepted");
		} catch (IllegalArgumentException expected) {
		}
		reservation.close();
		try {
			// After close, every fetch is refused.
			reservation.fetchRecent(500);
			throw new AssertionError("released reservation fetched");
		} catch (IllegalStateException expected) {
		}
	}
}
