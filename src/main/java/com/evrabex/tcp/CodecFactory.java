/*
 * Registers RequestDecoder and ResponseEncoder with MINA's demuxing factory, which selects among
 * the registered codecs.
 */
package com.evrabex.tcp;

import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;

public class CodecFactory extends DemuxingProtocolCodecFactory {
	public CodecFactory() {
		super.register(RequestDecoder.class);
		super.register(ResponseEncoder.class);
	}
}
