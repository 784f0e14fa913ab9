/*
 * Splits the incoming byte stream into Message objects for MINA's demultiplexing codec. decodable
 * only waits until a full header's worth of bytes is present. decode parses the header once and
 * keeps the half-built Message in a session attribute while the body is still arriving. It emits
 * the message once all body bytes are there.
 */
package com.evrabex.tcp;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

public class RequestDecoder implements MessageDecoder {

	private static final String DECODER_STATE_KEY = RequestDecoder.class.getName() + ".STATE";

	public RequestDecoder() {
	}

	/**
	 * 判断是否消息头的所有数据都已经收到
	 */
	@Override
	public MessageDecoderResult decodable(IoSession session, ByteBuffer in) {
		in.order(Const.DEFAULT_BYTE_ORDER);
		if (in.remaining() < Message.SIZE_MIN) {
			return MessageDecoderResult.NEED_DATA;
		} else {
			return MessageDecoderResult.OK;
		}
	}

	/**
	 * 根据消息头取得消息体长度，进行包体消息解析，仅需上行解析
	 */
	@Override
	public MessageDecoderResult decode(IoSession session, ByteBuffer in, ProtocolDecoderOutput out) throws Exception {
		Message msg = (Message) session.getAttribute(DECODER_STATE_KEY);

		if (msg == null) {
			msg = new Message(session);
			msg.decode(in);

			int len = msg.getBodylen();
			// A negative length cannot size the body array, and one above MAX_REQUEST_PACKET is
			// refused as well; NOT_OK ends decoding here.
			if (len > Const.MAX_REQUEST_PACKET || len < 0) {
				Const.LOG.error("error body length: " + len + " type: " + msg.getMessageType());
				// 关闭该非法连接，不可PDU待续（从接收缓冲区中的readPosition至writePosition（不包括writePosition），存在多条消息可能包括不完整的消息这种情况）
				return MessageDecoderResult.NOT_OK;
			}
			session.setAttribute(DECODER_STATE_KEY, msg);
		}

		int hLen = msg.getBodylen();
		MessageDecoderResult result;
		if (in.remaining() < hLen) {
			result = MessageDecoderResult.NEED_DATA;
		} else {
			byte[] body = new byte[hLen];
			in.get(body);
			msg.setBody(body);
			out.write(msg);
			// Clearing the state makes the next call parse a fresh header, instead of treating the
			// following bytes as this message's body.
			session.setAttribute(DECODER_STATE_KEY, null);
			result = MessageDecoderResult.OK;
		}
		return result;
	}

	@Override
	public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {
		Const.LOG.error("finishDecode:" + session.getRemoteAddress().toString());
	}
}
