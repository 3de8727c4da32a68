package com.norlavik.network;

import com.norlavik.common.ProtocolConstants;
import com.norlavik.network.Messages.Packet;
import com.norlavik.network.Messages.Packet.Action;
import com.norlavik.network.Messages.Packet.PacketBuilder;
import com.norlavik.network.Messages.Packet.Type;
import com.wire.format.CodedInput;
import com.wire.format.CodedOutput;
import com.wire.format.InvalidMessageException;
import com.wire.format.MessageRegistry;
import com.wire.format.ProtoMessage;

import java.io.IOException;

import org.slf4j.Logger;

public class ProtocolReplies {

	private static MessageRegistry codec = MessageRegistry.getInstance();

	public static Packet readMessage(Logger logger, CodedInput input)
			throws InvalidMessageException {
		PacketBuilder packetBuilder = Packet.newBuilder();
		input.mergeFrom(packetBuilder, codec);
		return packetBuilder.build();
	}

	public static void performHandshake(Logger logger, CodedInput input,
			CodedOutput output) throws IOException {
		// all incoming communication starts with the handshake
		Packet initial = readMessage(logger, input);
		if (!initial.getType().equals(Type.HELLO)) {
			sendError(logger, output, "Counterpart did not start with HELLO message");
			output.flush();
			throw new IOException("Counterpart did not start with HELLO message");
		}
		if (initial.getVersion() != 1) {
			sendError(logger, output, "Counterpart is not Version 1");
			output.flush();
			throw new IOException("Counterpart is not Version 1");
		}
		logger.debug("connected to Manager");

		PacketBuilder result = Packet.newBuilder();
		result.setType(Type.HELLO);
		result.setAction(Action.WRITE_ACK_RETVAL_START);
		result.setVersion(1);
		result.setText(ProtocolConstants.INSTANCE.protocolName);
		output.writeMessage(result.build());
		output.flush();

	}

	static void sendAck(Logger logger, CodedOutput output) throws IOException {
		PacketBuilder ack = Packet.newBuilder();
		ack.setType(Type.RESPONSE);
		ack.setAction(Action.WRITE_ACK_RETVAL_START);
		output.writeMessage(ack.build());
		output.flush();
	}

	static void sendResult(Logger logger, CodedOutput output, ProtoMessage result)
			throws IOException {
		Packet.PacketBuilder payload = Packet.newBuilder();
		payload.setType(Type.RESPONSE);
		payload.setAction(Action.WRITE_ACK_RETVAL_START);
		payload.setData(result.toByteString());
		output.writeMessage(payload.build());
		output.flush();
	}

	static void sendError(Logger logger, CodedOutput output, String error)
			throws IOException {
		PacketBuilder errorPacket = Packet.newBuilder();
		errorPacket.setType(Type.RESPONSE);
		errorPacket.setAction(Action.READ_NACK_STOP);
		errorPacket.setText(error);
		logger.warn(error);
		output.writeMessage(errorPacket.build());
	}

}
