/*
 * Reads and writes length-prefixed Packet messages on protobuf coded streams. The handshake, the
 * ack, the result reply and the error reply are all sent this way. Every write flushes straight
 * away, so each reply reaches the peer before the next read blocks. A handshake failure first
 * sends an error packet and then throws, and the caller closes the connection.
 */
package com.norlavik.network;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.MessageLite;
import com.norlavik.network.TelemetryProto.Packet;
import com.norlavik.network.TelemetryProto.Packet.PacketBuilder;
import com.norlavik.network.TelemetryProto.Packet.PacketStatus;
import com.norlavik.network.TelemetryProto.Packet.PacketType;
import com.norlavik.util.ProtocolConstants;

import java.io.IOException;

import org.slf4j.Logger;

public class ProtocolReplies {

	/**
	 * The empty registry means no protobuf extensions are parsed.
	 */
	private static ExtensionRegistryLite extensionRegistry = ExtensionRegistryLite.getEmptyRegistry();

	/**
	 * CodedInputStream.readMessage reads a varint length and then that many bytes, matching
	 * writeMessageNoTag on the sending side; the logger is unused here.
	 */
	public static Packet readMessage(Logger logger, CodedInputStream input)
			throws IOException {
		PacketBuilder packetBuilder = Packet.newBuilder();
		input.readMessage(packetBuilder, extensionRegistry);
		return packetBuilder.build();
	}

	public static void performHandshake(Logger logger, CodedInputStream input,
			CodedOutputStream output) throws IOException {
		// all incoming communication starts with the handshake
		Packet initial = readMessage(logger, input);
		// The error is sent and flushed before throwing, so the peer learns the reason before the
		// socket is closed.
		if (!initial.getType().equals(PacketType.HELLO)) {
			sendError(logger, output, "Counterpart did not start with HELLO message");
			output.flush();
			throw new IOException("Counterpart did not start with HELLO message");
		}
		// The peer's protocol version travels in retVal and must be exactly 1.
		if (initial.getRetVal() != 1) {
			sendError(logger, output, "Counterpart is not Version 1");
			output.flush();
			throw new IOException("Counterpart is not Version 1");
		}
		logger.debug("connected to Manager");

		// The reply echoes HELLO with version 1 and puts the protocol name in the text field.
		PacketBuilder result = Packet.newBuilder();
		result.setType(PacketType.HELLO);
		result.setStatus(PacketStatus.WRITE_ACK_RETVAL_START);
		result.setRetVal(1);
		result.setText(ProtocolConstants.INSTANCE.protocolName);
		output.writeMessageNoTag(result.build());
		output.flush();

	}

	/**
	 * An ack is a RESPONSE with the WRITE_ACK_RETVAL_START status and no text or payload.
	 */
	static void sendAck(Logger logger, CodedOutputStream output) throws IOException {
		PacketBuilder ack = Packet.newBuilder();
		ack.setType(PacketType.RESPONSE);
		ack.setStatus(PacketStatus.WRITE_ACK_RETVAL_START);
		output.writeMessageNoTag(ack.build());
		output.flush();
	}

	static void sendResult(Logger logger, CodedOutputStream output, MessageLite result)
			throws IOException {
		Packet.PacketBuilder payload = Packet.newBuilder();
		payload.setType(PacketType.RESPONSE);
		payload.setStatus(PacketStatus.WRITE_ACK_RETVAL_START);
		// The result is stored as raw bytes, so the receiver must already know which message type
		// to parse.
		payload.setPayload(result.toByteString());
		output.writeMessageNoTag(payload.build());
		output.flush();
	}

	static void sendError(Logger logger, CodedOutputStream output, String error)
			throws IOException {
		PacketBuilder errorPacket = Packet.newBuilder();
		errorPacket.setType(PacketType.RESPONSE);
		// Errors use the READ_NACK_STOP status, which tells them apart from acks and results.
		errorPacket.setStatus(PacketStatus.READ_NACK_STOP);
		errorPacket.setText(error);
		logger.warn(error);
		output.writeMessageNoTag(errorPacket.build());
		output.flush();
	}

}
