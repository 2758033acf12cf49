// Stand-in for the BER runtime library: reads BER tags, lengths and contents from bytes or a stream.
package com.objsys.asn1j.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class Asn1BerDecodeBuffer {
    /** The length that matchTag gives back for an element of indefinite length. */
    static final int INDEFINITE = -9999;

    private final byte[] data;
    private int pos;
    // indefinite-length elements opened by matchTag whose end-of-contents octets are not read yet
    int openIndefinite;

    public Asn1BerDecodeBuffer(byte[] data) {
        this.data = data;
    }

    /** Reads the stream to its end. */
    public Asn1BerDecodeBuffer(InputStream in) throws IOException {
        this(in.readAllBytes());
    }

    /** The number of octets read so far. */
    public int getByteCount() {
        return pos;
    }

    public Asn1Tag peekTag() throws Asn1Exception {
        int at = pos;
        try {
            return readTag();
        } finally {
            pos = at;
        }
    }

    /** Reads the given tag and its length; gives back the length, -9999 for an indefinite one. */
    public int matchTag(Asn1Tag tag) throws Asn1Exception {
        int at = pos;
        Asn1Tag found = readTag();
        if (!found.equals(tag.tagClass, tag.form, tag.number)) {
            pos = at;
            throw new Asn1Exception("expected tag " + tag + " but found " + found + " at offset " + at);
        }
        int length = readLength(found);
        if (found.equals(Asn1Tag.UNIV, Asn1Tag.PRIM, 0)) {
            if (length != 0 || openIndefinite == 0)
                throw new Asn1Exception("unexpected end-of-contents at offset " + at);
            openIndefinite--;
        } else if (length == INDEFINITE) {
            openIndefinite++;
        }
        return length;
    }

    /** Reads one whole element (tag, length, contents) and gives back its octets. */
    public byte[] readElement() throws Asn1Exception {
        int start = pos;
        skipElement();
        return Arrays.copyOfRange(data, start, pos);
    }

    // the contents of a primitive element whose tag and length were read
    byte[] readContents(int length) throws Asn1Exception {
        int start = pos;
        skip(length);
        return Arrays.copyOfRange(data, start, pos);
    }

    boolean atEndOfContents() {
        return pos + 1 < data.length && data[pos] == 0 && data[pos + 1] == 0;
    }

    /** Reads the end-of-contents octets of the indefinite-length elements opened since depth was reached. */
    void closeNested(int depth) throws Asn1Exception {
        while (openIndefinite > depth) {
            if (!atEndOfContents())
                throw new Asn1Exception("end-of-contents missing at offset " + pos);
            pos += 2;
            openIndefinite--;
        }
    }

    private void skipElement() throws Asn1Exception {
        int length = readLength(readTag());
        if (length == INDEFINITE) {
            while (!atEndOfContents())
                skipElement();
            pos += 2;
        } else {
            skip(length);
        }
    }

    private void skip(int length) throws Asn1Exception {
        if (length < 0 || length > data.length - pos)
            throw new Asn1InvalidLengthException();
        pos += length;
    }

    private int next() throws Asn1Exception {
        if (pos >= data.length)
            throw new Asn1Exception("unexpected end of data at offset " + pos);
        return data[pos++] & 0xFF;
    }

    private Asn1Tag readTag() throws Asn1Exception {
        int first = next();
        int number = first & 0x1F;
        if (number == 0x1F) {
            // high tag number: base-128 digits, the last one without the top bit
            number = 0;
            int digit;
            do {
                digit = next();
                if (number > (Integer.MAX_VALUE >> 7))
                    throw new Asn1Exception("tag number too large at offset " + pos);
                number = (number << 7) | (digit & 0x7F);
            } while ((digit & 0x80) != 0);
        }
        return new Asn1Tag((short) (first & 0xC0), (short) (first & 0x20), number);
    }

    private int readLength(Asn1Tag tag) throws Asn1Exception {
        int first = next();
        if (first < 0x80)
            return first;
        if (first == 0x80) {
            if (tag.form != Asn1Tag.CONS)
                throw new Asn1InvalidLengthException();
            return INDEFINITE;
        }
        int count = first & 0x7F;
        if (count > 4)
            throw new Asn1InvalidLengthException();
        long length = 0;
        for (int i = 0; i < count; i++)
            length = (length << 8) | next();
        if (length > data.length - pos)
            throw new Asn1InvalidLengthException();
        return (int) length;
    }
}
