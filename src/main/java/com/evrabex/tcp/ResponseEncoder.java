/*
 * Serves a MINA demultiplexing encoder for the Message type alone, passing each message's getAll()
 * value to the output unchanged.
 */
package com.evrabex.tcp;

import java.util.Collections;
import java.util.Set;

import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

/**
 * Encodes outbound messages as the packed bytes of Message.getAll().
 */
public class ResponseEncoder implements MessageEncoder {

	private static final Set<Class<?>> TYPES = Collections.<Class<?>>singleton(Message.class);

	@Override
	public Set<Class<?>> getMessageTypes() {
		return TYPES;
	}

	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
		// The cast holds because the demultiplexer routes only classes in TYPES to this encoder.
		out.write(((Message) message).getAll());
	}
}
