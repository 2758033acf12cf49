// Stand-in for the BER runtime library: an encode buffer that fills from its end, so a type writes its last element first.
package com.objsys.asn1j.runtime;

import java.util.Arrays;

public class Asn1BerEncodeBuffer {
    private byte[] data = new byte[256];
    private int start = data.length;

    public int encodeTagAndLength(Asn1Tag tag, int length) {
        return encodeTagAndLength(tag.tagClass, tag.form, tag.number, length);
    }

    /** Writes a tag and a definite length before what is in the buffer; gives back the octets written. */
    public int encodeTagAndLength(short tagClass, short form, int number, int length) {
        if (length < 0)
            throw new IllegalArgumentException("negative length " + length);
        int count = 1;
        if (length < 0x80) {
            copy((byte) length);
        } else {
            for (int rest = length; rest != 0; rest >>>= 8, count++)
                copy((byte) rest);
            copy((byte) (0x80 | (count - 1)));
        }
        if (number < 0x1F) {
            copy((byte) (tagClass | form | number));
            return count + 1;
        }
        copy((byte) (number & 0x7F));
        count++;
        for (int rest = number >>> 7; rest != 0; rest >>>= 7, count++)
            copy((byte) (0x80 | (rest & 0x7F)));
        copy((byte) (tagClass | form | 0x1F));
        return count + 1;
    }

    public void copy(byte[] bytes, int offset, int length) {
        reserve(length);
        start -= length;
        System.arraycopy(bytes, offset, data, start, length);
    }

    void copy(byte b) {
        reserve(1);
        data[--start] = b;
    }

    /** The octets encoded so far. */
    public byte[] toByteArray() {
        return Arrays.copyOfRange(data, start, data.length);
    }

    private void reserve(int length) {
        if (start >= length)
            return;
        int used = data.length - start;
        byte[] bigger = new byte[Math.max(2 * data.length, used + length)];
        System.arraycopy(data, start, bigger, bigger.length - used, used);
        start = bigger.length - used;
        data = bigger;
    }
}
