/*
 * Builds a little-endian tag-length-value byte sequence in a list of Byte objects. Each setCmdTag
 * overload with a value appends a 2-byte tag, a 2-byte length and the value bytes.
 * setCmdTag(short) wraps everything collected so far under a new tag, and getCmdTags copies the
 * list into a byte array.
 */
package com.symefen.codelib.bean;

import java.util.ArrayList;

public class sendCmd {
	public static String tagType = "tlv";
	ArrayList cmdTags = new ArrayList();

	// Little-endian byte order
	private ArrayList intToBytes(int value) {
		// Example: 0x12345678 yields 78 56 34 12.
		ArrayList result = new ArrayList();
		result.add(Byte.valueOf((byte) (value >> 0 & 0xFF)));
		result.add(Byte.valueOf((byte) (value >> 8 & 0xFF)));
		result.add(Byte.valueOf((byte) (value >> 16 & 0xFF)));
		result.add(Byte.valueOf((byte) (value >> 24 & 0xFF)));
		return result;
	}

	private ArrayList shortToBytes(short value) {
		ArrayList sResult = new ArrayList();
		sResult.add(Byte.valueOf((byte) (value >> 0 & 0xFF)));
		sResult.add(Byte.valueOf((byte) (value >> 8 & 0xFF)));
		return sResult;
	}

	public byte[] getCmdTags() {
		byte[] ct = new byte[this.cmdTags.size()];
		for (int i = 0; i < this.cmdTags.size(); i++) {
			ct[i] = ((Byte) this.cmdTags.get(i)).byteValue();
		}
		return ct;
	}

	// Prepends the tag and the length of everything collected so far
	public void setCmdTag(short tag) {
		// The cast keeps only 16 bits of the size. Example: after a 5-byte entry, setCmdTag(0x10)
		// gives 10 00 05 00 followed by the entry; the length is inserted first, so the tag,
		// inserted second at index 0, ends up in front.
		short len = (short) this.cmdTags.size();
		this.cmdTags.addAll(0, shortToBytes(len));
		this.cmdTags.addAll(0, shortToBytes(tag));
	}

	public void setCmdTag(short tag, int tagLen, Byte value) {
		this.cmdTags.addAll(shortToBytes(tag));
		this.cmdTags.addAll(shortToBytes((short) tagLen));
		// Writes tagLen as given and appends this one byte.
		this.cmdTags.add(value);
	}

	public void setCmdTag(short tag, int tagLen, byte[] value) {
		this.cmdTags.addAll(shortToBytes(tag));
		this.cmdTags.addAll(shortToBytes((short) tagLen));
		// Copies tagLen elements, so value must hold at least that many or an index exception is
		// thrown.
		for (int i = 0; i < (short) tagLen; i++)
			this.cmdTags.add(Byte.valueOf(value[i]));
	}

	public void setCmdTag(short tag, int tagLen, char[] value) {
		this.cmdTags.addAll(shortToBytes(tag));
		this.cmdTags.addAll(shortToBytes((short) tagLen));
		for (int i = 0; i < (short) tagLen; i++)
			this.cmdTags.add(Byte.valueOf((byte) value[i]));
	}

	public void setCmdTag(short tag, short tagLen, int value) {
		this.cmdTags.addAll(shortToBytes(tag));
		this.cmdTags.addAll(shortToBytes(tagLen));
		this.cmdTags.addAll(intToBytes(value));
	}

	public void setCmdTag(short tag, short tagLen, short value) {
		this.cmdTags.addAll(shortToBytes(tag));
		this.cmdTags.addAll(shortToBytes(tagLen));
		this.cmdTags.addAll(shortToBytes(value));
	}
}
