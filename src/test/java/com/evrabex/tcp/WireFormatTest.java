/*
 * Starts one Acceptor for the class on a free port, whose dispatcher queues every decoded message
 * except disconnect notices. Tests then send packets over real sockets, whole, split three bytes
 * into the body, and with an out-of-range length, and also round-trip packet and unpacket
 * directly. Timed polls make a missing message show as null instead of a hang.
 */
package com.evrabex.tcp;

import static org.junit.Assert.*;

import com.evrabex.tcp.server.Acceptor;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Packets written to a socket, decoded by an Acceptor's chain and handed to its dispatcher.
 */
public class WireFormatTest {

	/**
	 * Filled by the dispatcher on the server side and polled by the tests, so it must be
	 * thread-safe and support timed waits.
	 */
	private static final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
	private static int port;

	@BeforeClass
	public static void startAcceptor() throws Exception {
		// Binding port 0 then closing asks the system for a port that is free at that moment.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		new Acceptor(port, 10).startup(new PacketDispatcher() {
			@Override
			public void runImpl(Message msg) {
				// the close notice that ServerSessionHandler queues for each session is not a packet
				if (msg.getMessageType() != MessageType.DISCONNECT) {
					received.add(msg);
				}
			}
		});
	}

	private static Message textMessage() {
		Message msg = new Message(null);
		msg.setMessageType(MessageType.TEXT_MESSAGE);
		msg.setFromid(Const.createUUID());
		msg.setToid(Const.createUUID());
		msg.setMessageid(Const.createUUID());
		msg.setBody("{\"text\":\"你好\"}");
		return msg;
	}

	private static void assertSameMessage(Message sent, Message got) {
		assertNotNull(got);
		assertEquals(sent.getMessageType(), got.getMessageType());
		assertEquals(sent.getFromid(), got.getFromid());
		assertEquals(sent.getToid(), got.getToid());
		assertEquals(sent.getMessageid(), got.getMessageid());
		assertEquals(sent.getChecksum(), got.getChecksum());
		assertEquals(sent.getContent(), got.getContent());
	}

	@Test
	public void packetReachesDispatcher() throws Exception {
		Message sent = textMessage();
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.getOutputStream().write(sent.packet());
			assertSameMessage(sent, received.poll(10, TimeUnit.SECONDS));
		}
	}

	@Test
	public void bodyInSecondWriteArrivesWhole() throws Exception {
		Message sent = textMessage();
		byte[] packet = sent.packet();
		try (Socket socket = new Socket("127.0.0.1", port)) {
			OutputStream out = socket.getOutputStream();
			// Sends the full header plus 3 body bytes, so the decoder knows the body length but
			// must wait for the rest.
			out.write(packet, 0, Message.SIZE_MIN + 3);
			out.flush();
			// Nothing may arrive within half a second, since a partial body must not be
			// dispatched.
			assertNull(received.poll(500, TimeUnit.MILLISECONDS));
			out.write(packet, Message.SIZE_MIN + 3, packet.length - Message.SIZE_MIN - 3);
			assertSameMessage(sent, received.poll(10, TimeUnit.SECONDS));
		}
	}

	@Test
	public void bodyLengthOutOfRangeIsRejected() throws Exception {
		Message sent = textMessage();
		byte[] packet = sent.packet();
		// Bytes 1 to 4 hold the little-endian body length; writing one past MAX_REQUEST_PACKET
		// there must make the server drop the packet.
		System.arraycopy(com.sytenia.utils.ByteUtils.int2bytes(Const.MAX_REQUEST_PACKET + 1), 0, packet, 1, 4);
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.getOutputStream().write(packet);
			assertNull(received.poll(1, TimeUnit.SECONDS));
		}
	}

	@Test
	public void unpacketReversesPacketAndChecksLengths() throws Exception {
		Message sent = textMessage();
		byte[] packet = sent.packet();
		Message got = new Message(null);
		got.unpacket(packet);
		assertSameMessage(sent, got);
		assertEquals("{\"text\":\"你好\"}", got.getContent());

		// Dropping the last byte leaves the body one short of the length in the header.
		byte[] shortBody = java.util.Arrays.copyOf(packet, packet.length - 1);
		try {
			new Message(null).unpacket(shortBody);
			fail("a body shorter than bodylen must not unpack");
		} catch (Exception expected) {
		}
		try {
			new Message(null).unpacket(new byte[Message.SIZE_MIN - 1]);
			fail("a header shorter than 81 bytes must not unpack");
		} catch (Exception expected) {
		}
	}
}
