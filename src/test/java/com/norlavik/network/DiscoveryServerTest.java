package com.norlavik.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.norlavik.network.TelemetryProto.DeviceInfo;
import com.norlavik.network.TelemetryProto.DeviceInfo.Platform;
import com.norlavik.network.TelemetryProto.Packet;
import com.norlavik.network.TelemetryProto.Packet.PacketStatus;
import com.norlavik.network.TelemetryProto.Packet.PacketType;
import com.norlavik.service.Worker;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The control server on TCP 13200 with a peer on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryServerTest {

	private Socket peer;
	private CodedInputStream input;
	private CodedOutputStream output;

	@Before
	public void connect() throws IOException {
		// The server runs inside the Worker service, whose context the protocol's constants wait for.
		Robolectric.buildService(Worker.class).create();
		// The server has to listen on 13200 before open connects to it.
		DiscoveryServer.instance.startMainServer();
		open();
	}

	private void open() throws IOException {
		peer = new Socket(InetAddress.getLoopbackAddress(), 13200);
		// A reply that never comes fails after 10 s instead of hanging the test.
		peer.setSoTimeout(10000);
		input = CodedInputStream.newInstance(peer.getInputStream());
		output = CodedOutputStream.newInstance(peer.getOutputStream());
	}

	@After
	public void disconnect() throws IOException {
		peer.close();
		DiscoveryServer.instance.stopMainServer();
	}

	private Packet exchange(PacketType type) throws IOException {
		// Sends one packet with retVal 1 and reads exactly one reply.
		return exchange(Packet.newBuilder().setType(type)
				.setStatus(PacketStatus.WRITE_ACK_RETVAL_START).setRetVal(1).build());
	}

	private Packet exchange(Packet packet) throws IOException {
		// writeMessageNoTag writes a varint length before the message, which is what readMessage
		// below expects.
		output.writeMessageNoTag(packet);
		// CodedOutputStream buffers, so nothing reaches the server without the flush.
		output.flush();
		Packet.PacketBuilder reply = Packet.newBuilder();
		input.readMessage(reply, ExtensionRegistryLite.getEmptyRegistry());
		return reply.build();
	}

	@Test
	public void answersHandshakeNopAgentInfoAndUnknownCommand() throws IOException {
		Packet hello = exchange(PacketType.HELLO);
		assertEquals(PacketType.HELLO, hello.getType());
		assertEquals("DirectNet", hello.getText());
		assertEquals(1, hello.getRetVal());

		Packet ack = exchange(PacketType.NOP);
		assertEquals(PacketType.RESPONSE, ack.getType());
		assertEquals(PacketStatus.WRITE_ACK_RETVAL_START, ack.getStatus());

		Packet agentInfo = exchange(PacketType.AGENT_INFO);
		assertEquals(PacketStatus.WRITE_ACK_RETVAL_START, agentInfo.getStatus());
		DeviceInfo info = DeviceInfo.newBuilder().mergeFrom(agentInfo.getPayload()).build();
		assertEquals(Platform.PC, info.getPlatform());
		assertTrue(info.getTimestamp() > 0);
		assertEquals("DirectNet", info.getModel());

		// RESPONSE sent as a request is not a command. The server answers READ_NACK_STOP and
		// carries on.
		Packet error = exchange(PacketType.RESPONSE);
		assertEquals(PacketStatus.READ_NACK_STOP, error.getStatus());
		assertEquals("Unknown Command", error.getText());
	}

	@Test
	public void closesConnectionWhenFirstPacketIsNotHello() throws IOException {
		// A first packet other than HELLO is refused, and the server then closes the connection:
		// read returns -1 at end of stream.
		Packet error = exchange(PacketType.NOP);
		assertEquals(PacketStatus.READ_NACK_STOP, error.getStatus());
		assertEquals(-1, peer.getInputStream().read());
	}

	/** The direct net's own server (OobServer) in the place of the plain one on 13200. */
	@Test
	public void oobServerStartsOnceItsPortIsFreeRefusesOobPayloadOnceAndTellsTheDevice() throws IOException {
		// Frees port 13200 and the peer, so OobServer's main server can take their place.
		disconnect();
		// While 13100 is held, startWifiOob cannot bind. The try releases the port before the
		// second start.
		try (ServerSocket busy = new ServerSocket(13100)) {
			OobServer.instance.startWifiOob();
		}
		try {
			OobServer.instance.startWifiOob();
			// Connecting succeeds only if the second startWifiOob now listens on 13100.
			new Socket(InetAddress.getLoopbackAddress(), 13100).close();
			OobServer.instance.startMainServer();
			open();
			exchange(PacketType.HELLO);
			for (PacketType oob : new PacketType[] {PacketType.WIFI_OOB, PacketType.SENSOR_OOB}) {
				// Sent without reading a reply. The reply read by the exchange below must be the
				// refusal.
				output.writeMessageNoTag(Packet.newBuilder().setType(oob).setStatus(PacketStatus.WRITE_ACK_RETVAL_START).build());
				Packet refused = exchange(Packet.newBuilder().setType(oob).setStatus(PacketStatus.WRITE_ACK_RETVAL_START)
						.setPayload(ByteString.copyFromUtf8("data")).build());
				assertEquals(PacketStatus.READ_NACK_STOP, refused.getStatus());
				// the next answer is the next request's
				assertEquals("Unknown Command", exchange(PacketType.RESPONSE).getText());
			}

			// OobServer reports this device's Build values, where the plain server reports PC and
			// DirectNet.
			DeviceInfo info = DeviceInfo.newBuilder().mergeFrom(exchange(PacketType.AGENT_INFO).getPayload()).build();
			assertEquals(Platform.ANDROID, info.getPlatform());
			assertEquals(Build.MODEL, info.getModel());
			assertEquals(Build.MANUFACTURER, info.getManufacturer());
			assertEquals(Build.BRAND, info.getBrand());
			assertEquals(Build.VERSION.RELEASE, info.getOsVersion());
		} finally {
			// Both servers are stopped even on failure, so later tests find 13200 and 13100 free.
			OobServer.instance.stopMainServer();
			OobServer.instance.stopWifiOob();
		}
	}
}
