/*
 * Holds one protocol packet and converts it to and from its binary form. An 81-byte header carries
 * the type, body length, sumlen, seq, checksum and three 16-byte ids held here as hex strings, and
 * the body follows it. packet and getAll build that form, unpacket parses a whole byte array, and
 * decode reads only the header from a buffer. A message keeps the IoSession it came from, so a
 * handler can change the body and call sendByBindSession to answer on the same connection.
 * getContent and getJsonObject read the body as UTF-8 text or JSON.
 */
package com.evrabex.tcp;

import com.sytenia.utils.ByteUtils;
import com.sytenia.utils.HexUtils;
import com.evrabex.common.Logger;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Serializable {

	/**
	 * 81 bytes, the header size; it fits in a byte because it is below 128, and every body starts
	 * at this offset.
	 */
	public static final byte SIZE_MIN = 1 + 4 + 8 + 4 + 16 + 16 + 16 + 16;

	private static Logger log = Logger.getLogger(Message.class);
	/**
	 * May be null; getAttribute checks for that, but setAttribute, removeAttribute and
	 * sendByBindSession require a session to be set.
	 */
	private IoSession session;
	private int messageType;
	/**
	 * Set by unpacket and decode, and overwritten with the body's length by packet whenever a body
	 * is present.
	 */
	private int bodylen;
	private long sumlen;
	private int seq;
	private String checksum;
	private String fromid;
	private String toid;
	private String messageid;
	private byte[] body;
	private String fromip;
	private int fromPort;
	private String toip;
	private int toPort;
	private boolean isInner;
	
	public Message(IoSession session) {
		this.session = session;
	}
	
	/**
	 * 是否从集群内部接受到的数据包
	 * false:是从集群外部发送过来的,true:是从集群内部发送过来的
	 */
	public boolean isInner() {
		return isInner;
	}

	/**
	 * 设置数据包的来源
	 */
	public void setInner(boolean isInner) {
		this.isInner = isInner;
	}

	public IoSession getSession(){
		return session;
	}
	
	/**
	 * 设置session的属性，用于下次会话时候使用
	 * @see IoSession#setAttribute(Object, Object)
	 * @param key
	 * @param obj
	 * @return
	 */
	public Object setAttribute(String key, Object obj){
		return session.setAttribute(key,obj);
	}
	
	/**
	 * 得到session的属性，用于下次会话时候使用
	 * @see IoSession#getAttribute(Object)
	 * @param key
	 * @return 如果session为空，返回空，否则返回session属性
	 */
	public Object getAttribute(String key){
		return session==null?null:session.getAttribute(key);
	}
	
	/**
	 * 得到session的属性，用于下次会话时候使用
	 * @see IoSession#removeAttribute(Object)
	 * @param key
	 * @return
	 */
	public Object removeAttribute(String key){
		return session.removeAttribute(key);
	}
	
	/**
	 * @return 返回一个旧session的新数据包
	 */
	public Message newByOldSession(){
		// The new message shares only the session; its type is 0 and its body, ids and checksum
		// are null until set.
		return new Message(session);
	}
	
	/**
	 * 发送本数据包，该数据包已经绑定上session了
	 */
	public void sendByBindSession(){
		// Writes this object to the session, so the header fields are reused as they stand;
		// handlers reply by first replacing the body with "{}".
		session.write(this);
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getBodylen() {
		return bodylen;
	}

	public void setBodylen(int bodylen) {
		this.bodylen = bodylen;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public long getSumlen() {
		return sumlen;
	}

	public void setSumlen(long sumlen) {
		this.sumlen = sumlen;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getToid() {
		return toid;
	}

	public void setToid(String toid) {
		this.toid = toid;
	}

	public String getFromip() {
		return fromip;
	}

	public void setFromip(String fromip) {
		this.fromip = fromip;
	}

	public int getFromPort() {
		return fromPort;
	}

	public void setFromPort(int fromPort) {
		this.fromPort = fromPort;
	}

	public String getToip() {
		return toip;
	}

	public void setToip(String toip) {
		this.toip = toip;
	}

	public int getToPort() {
		return toPort;
	}

	public void setToPort(int toPort) {
		this.toPort = toPort;
	}

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public void setSession(IoSession session) {
		this.session = session;
	}

	/**
	 * The buffer is sized for the body plus 81 bytes and flipped for reading; if packet throws,
	 * the error is logged and an empty buffer is returned.
	 */
	public ByteBuffer getAll() {
		int bl = 0;
		if (body != null) {
			bl = body.length;
		}
		ByteBuffer buf = BufUtil.getAutoExpandBuf(bl + SIZE_MIN);
		byte[] packetMessage;
		try {
			packetMessage = packet();
			buf.put(packetMessage);
		} catch (Exception e) {
			log.error(e);
		}
		buf.flip();
		return buf;
	}
	/**
	 * Builds the wire form and updates fields as it goes: bodylen comes from body.length and
	 * checksum is recomputed by ByteUtils.byteMd5. Null ids are replaced in place by the all-zero
	 * default. Offsets are: type 0, bodylen 1, sumlen 5, seq 13, checksum 17, fromid 33, toid 49,
	 * messageid 65 and body 81, so a body of "{}" gives an 83-byte array.
	 */
	public byte[] packet() throws Exception{
		byte[] packetMessage;
		//包的字节长度=包类型1字节+(bodylen)4字节+(sumlen)8字节+(index)4字节(当前包的索引从0开始)
		//+ (checksum)16字节+(fromid)16字节+(toid)16字节+(messageid)16字节+ (body)=最小1+4+8+4+16+16+16+16=81字节
		if(body==null){
			packetMessage  = new byte[SIZE_MIN];
		}else{
			packetMessage  = new byte[SIZE_MIN+body.length];
		}
		// Only the low 8 bits of the type are kept; for example, 300 is written as 44.
		packetMessage[0] = (byte)messageType;
		if(body!=null){
			bodylen = body.length;
		}
		System.arraycopy(ByteUtils.int2bytes(bodylen), 0, packetMessage, 1, 4);
		System.arraycopy(ByteUtils.long2byte(sumlen), 0, packetMessage, 5, 8);
		System.arraycopy(ByteUtils.int2bytes(seq), 0, packetMessage, 13, 4);
		byte[] check = null;
		if(body!=null){
			checksum = ByteUtils.byteMd5(body);
			 check =HexUtils.hex2Byte(checksum);
		}else{
			 checksum = "00000000000000000000000000000000";
			 check =HexUtils.hex2Byte(checksum);			
		}
		System.arraycopy(check, 0, packetMessage, 17, 16);
		if(fromid == null){
			fromid = "00000000000000000000000000000000";
		}
		byte[] fromidbyte = HexUtils.hex2Byte(fromid);
		System.arraycopy(fromidbyte, 0, packetMessage, 33, 16);
		
		if(toid==null){
			toid = "00000000000000000000000000000000";
		}
		byte[] toidbyte = HexUtils.hex2Byte(toid);
		System.arraycopy(toidbyte, 0, packetMessage, 49, 16);
		
		if(messageid==null){
			messageid = "00000000000000000000000000000000";
		}
		byte[] messageidbyte = HexUtils.hex2Byte(messageid);
		System.arraycopy(messageidbyte, 0, packetMessage, 65, 16);
		if(body!=null){
			System.arraycopy(body, 0, packetMessage, SIZE_MIN, bodylen);
		}
		return packetMessage;
	}
	
	public void unpacket(byte[] packet) throws Exception{
		//验证包的完整性：最短的包为81
		if(packet.length<SIZE_MIN){
			throw new Exception("包体报文异常："+returnHexString(packet));
		}
		int pos = 0;
		// The byte is sign-extended, so a type written as 200 reads back as -56.
		messageType = packet[pos];
		pos += 1;
		byte[] temp = new byte[4];
		System.arraycopy(packet, pos, temp, 0, 4);
		bodylen = ByteUtils.byte2int(temp);
		pos += 4;
		temp = new byte[8];
		System.arraycopy(packet, pos, temp, 0, 8);
		sumlen = ByteUtils.byte2long(temp);
		pos += 8;
		temp = new byte[4];
		System.arraycopy(packet, pos, temp, 0, 4);
		seq = ByteUtils.byte2int(temp);
		pos += 4;
		temp = new byte[16];
		System.arraycopy(packet, pos, temp, 0, 16);
		checksum = HexUtils.byteToHex(temp);
		pos += 16;
		temp = new byte[16];
		System.arraycopy(packet, pos, temp, 0, 16);
		fromid = HexUtils.byteToHex(temp);
		pos += 16;
		temp = new byte[16];
		System.arraycopy(packet, pos, temp, 0, 16);
		toid = HexUtils.byteToHex(temp);
		pos += 16;
		temp = new byte[16];
		System.arraycopy(packet, pos, temp, 0, 16);
		messageid = HexUtils.byteToHex(temp);
		pos += 16;
		// Rejects a negative length or one that runs past the end; with a 90-byte packet, bodylen
		// 9 fits exactly and 10 throws. Bytes after the body are ignored.
		if (bodylen < 0 || bodylen > packet.length - pos) {
			throw new Exception("包体长度异常：" + bodylen);
		}
		body = new byte[bodylen];
		System.arraycopy(packet, pos, body, 0, bodylen);
	}
	
	public String returnHexString(byte[] b) {
		StringBuffer buffer = new StringBuffer();
		// Masking with 0xFF keeps negative bytes positive, and single digits get a leading zero,
		// so {0x0A, (byte)0xFF} gives "0AFF".
		for (int i = 0; i < b.length; ++i) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			buffer.append(hex.toUpperCase());
		}
		return buffer.toString();
	}

	/**
	 * @return 包体中的json，如果不是json，将返回null
	 */
	public JSONObject getJsonObject(){
		// Also returns null when there is no body; a parse error is logged to Const.LOG.
		String json = getContent();
		JSONObject object=null;
		if (json != null) {
			try {
				object = new JSONObject(json);
			} catch (JSONException e) {
				Const.LOG.error(e);
			}
		}		
		return object;
	}

	/**
	 * Reads the same 81-byte header from the buffer's current position and advances it, but leaves
	 * body untouched. The body logged below is therefore whatever was set before, and the buffer
	 * must hold at least 81 remaining bytes.
	 */
	public void decode(ByteBuffer in) {
		messageType=in.get();
		byte[] temp = new byte[4];
		in.get(temp);
		bodylen = ByteUtils.byte2int(temp);
		temp = new byte[8];
		in.get(temp);
		sumlen = ByteUtils.byte2long(temp);
		temp = new byte[4];
		in.get(temp);
		seq = ByteUtils.byte2int(temp);
		temp = new byte[16];
		in.get(temp);
		checksum = HexUtils.byteToHex(temp);
		temp = new byte[16];
		in.get(temp);
		fromid = HexUtils.byteToHex(temp);
		temp = new byte[16];
		in.get(temp);
		toid = HexUtils.byteToHex(temp);
		temp = new byte[16];
		in.get(temp);
		messageid = HexUtils.byteToHex(temp);
		log.debug("包类型="+messageType);
		log.debug("包体的字节长度="+bodylen);
		log.debug("数据包总字节长度="+sumlen);
		log.debug("包序列号="+seq);
		log.debug("校验码="+checksum);
		log.debug("fromid="+fromid);
		log.debug("toid="+toid);
		log.debug("messageid="+messageid);
		log.debug("包体="+getContent());
	}
	
	public void debug(){
		log.debug("包类型="+messageType);
		log.debug("包体的字节长度="+bodylen);
		log.debug("数据包总字节长度="+sumlen);
		log.debug("包序列号="+seq);
		log.debug("校验码="+checksum);
		log.debug("fromid="+fromid);
		log.debug("toid="+toid);
		log.debug("messageid="+messageid);
		log.debug("包体="+getContent());
	}
	
	/**
	 * Decodes the body as UTF-8; the result is null only when there is no body, since UTF-8 is
	 * always supported.
	 */
	public String getContent(){
		if(body!=null){
			try {
				return new String(body,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				Const.LOG.error(e);
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return getMessageType()+"";
	}

	/**
	 * Encodes as UTF-8 without touching bodylen, which packet recomputes; a null json throws
	 * NullPointerException.
	 */
	public void setBody(String json) {
		try {
			setBody(json.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			Const.LOG.error(e);
		}
	}

}
