// Stand-in for the BER runtime library: INTEGER held in a long.
package com.objsys.asn1j.runtime;

import java.io.PrintStream;
import java.math.BigInteger;

public class Asn1Integer extends Asn1Type {
    static final Asn1Tag TAG = new Asn1Tag(Asn1Tag.UNIV, Asn1Tag.PRIM, 2);

    public long value;

    public Asn1Integer() {
    }

    public Asn1Integer(long value) {
        this.value = value;
    }

    public boolean equals(long value) {
        return this.value == value;
    }

    @Override
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception {
        byte[] contents = readValue(buffer, explicit, implicitLength, TAG);
        if (contents.length > 8)
            throw new Asn1Exception("INTEGER too large for 64 bits");
        value = toBigInteger(contents).longValue();
    }

    @Override
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) {
        return writeValue(buffer, explicit, BigInteger.valueOf(value).toByteArray(), TAG);
    }

    @Override
    public void print(PrintStream out, String varName, int level) {
        indent(out, level);
        out.println(varName + " = " + value);
    }

    // BER: at least one octet, and the first nine bits never all zero or all one
    static BigInteger toBigInteger(byte[] contents) throws Asn1Exception {
        if (contents.length == 0 || contents.length > 1
                && (contents[0] == 0 && contents[1] >= 0 || contents[0] == -1 && contents[1] < 0))
            throw new Asn1Exception("INTEGER not in its shortest form");
        return new BigInteger(contents);
    }
}
