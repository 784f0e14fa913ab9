package com.evrabex.tcp;

/**
 * Width of the length field that OutputBuffer.putPrefixedData writes before data.
 */
public enum Prefix {
	BYTE, SHORT, INT;
}
