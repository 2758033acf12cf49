// Stand-in for the BER runtime library: walks the elements inside one constructed element.
package com.objsys.asn1j.runtime;

public class Asn1BerDecodeContext {
    private final Asn1BerDecodeBuffer buffer;
    private final int length;
    private final int start;
    private final int depth;

    /** length is the contents length of the enclosing element, -9999 for an indefinite one. */
    public Asn1BerDecodeContext(Asn1BerDecodeBuffer buffer, int length) {
        this.buffer = buffer;
        this.length = length;
        this.start = buffer.getByteCount();
        this.depth = buffer.openIndefinite;
    }

    /** True when the enclosing element has no more elements. */
    public boolean expired() throws Asn1Exception {
        // indefinite-length elements read inside this one end first
        buffer.closeNested(depth);
        if (length == Asn1BerDecodeBuffer.INDEFINITE)
            return buffer.atEndOfContents();
        int used = buffer.getByteCount() - start;
        if (used > length)
            throw new Asn1InvalidLengthException();
        return used == length;
    }

    /** True when the next element has this tag; with advance its tag and length are read and the length is put in elemLength. */
    public boolean matchElemTag(short tagClass, short form, int number, IntHolder elemLength, boolean advance)
            throws Asn1Exception {
        if (expired() || !buffer.peekTag().equals(tagClass, form, number))
            return false;
        if (advance)
            elemLength.value = buffer.matchTag(new Asn1Tag(tagClass, form, number));
        return true;
    }
}
