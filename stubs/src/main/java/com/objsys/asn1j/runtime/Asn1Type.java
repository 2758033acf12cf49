// Stand-in for the BER runtime library: the base of every ASN.1 type, generated or built in.
package com.objsys.asn1j.runtime;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

public abstract class Asn1Type {

    /** Reads the value; with explicit its own tag and length first, else implicitLength octets of contents (-9999: indefinite). */
    public abstract void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
            throws Asn1Exception, IOException;

    /** Writes the value before what is in the buffer, with its tag and length when explicit; gives back the octets written. */
    public abstract int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception;

    public abstract void print(PrintStream out, String varName, int level);

    /** The number of elements; only the list types have one. */
    public int getLength() {
        throw new UnsupportedOperationException(getClass().getName() + " is not a list type");
    }

    /** Same type and same encoding. */
    public boolean equals(Asn1Type other) {
        if (other == null || other.getClass() != getClass())
            return false;
        try {
            Asn1BerEncodeBuffer mine = new Asn1BerEncodeBuffer(), theirs = new Asn1BerEncodeBuffer();
            encode(mine, true);
            other.encode(theirs, true);
            return Arrays.equals(mine.toByteArray(), theirs.toByteArray());
        } catch (Asn1Exception e) {
            return false;
        }
    }

    protected int matchTag(Asn1BerDecodeBuffer buffer, Asn1Tag tag) throws Asn1Exception {
        return buffer.matchTag(tag);
    }

    protected void indent(PrintStream out, int level) {
        for (int i = 0; i < level; i++)
            out.print("   ");
    }

    // contents of a primitive value under its universal tag (or an implicit one already read)
    static byte[] readValue(Asn1BerDecodeBuffer buffer, boolean explicit, int length, Asn1Tag tag)
            throws Asn1Exception {
        return buffer.readContents(explicit ? buffer.matchTag(tag) : length);
    }

    static int writeValue(Asn1BerEncodeBuffer buffer, boolean explicit, byte[] contents, Asn1Tag tag) {
        buffer.copy(contents, 0, contents.length);
        return contents.length + (explicit ? buffer.encodeTagAndLength(tag, contents.length) : 0);
    }
}
