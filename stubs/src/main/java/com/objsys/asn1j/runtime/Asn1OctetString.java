// Stand-in for the BER runtime library: OCTET STRING (primitive form).
package com.objsys.asn1j.runtime;

import java.io.PrintStream;
import java.util.HexFormat;

public class Asn1OctetString extends Asn1Type {
    private static final Asn1Tag TAG = new Asn1Tag(Asn1Tag.UNIV, Asn1Tag.PRIM, 4);

    public byte[] value;

    public Asn1OctetString() {
    }

    public Asn1OctetString(byte[] value) {
        this.value = value;
    }

    @Override
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception {
        value = readValue(buffer, explicit, implicitLength, TAG);
    }

    @Override
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) {
        return writeValue(buffer, explicit, value, TAG);
    }

    @Override
    public void print(PrintStream out, String varName, int level) {
        indent(out, level);
        out.println(varName + " = " + HexFormat.of().formatHex(value));
    }
}
