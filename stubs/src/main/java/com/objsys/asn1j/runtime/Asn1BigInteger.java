// Stand-in for the BER runtime library: INTEGER of any size.
package com.objsys.asn1j.runtime;

import java.io.PrintStream;
import java.math.BigInteger;

public class Asn1BigInteger extends Asn1Type {
    public BigInteger value;

    @Override
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception {
        value = Asn1Integer.toBigInteger(readValue(buffer, explicit, implicitLength, Asn1Integer.TAG));
    }

    @Override
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) {
        return writeValue(buffer, explicit, value.toByteArray(), Asn1Integer.TAG);
    }

    @Override
    public void print(PrintStream out, String varName, int level) {
        indent(out, level);
        out.println(varName + " = " + value);
    }
}
