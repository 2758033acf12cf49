// Stand-in for the BER runtime library: BIT STRING (primitive form).
package com.objsys.asn1j.runtime;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.HexFormat;

public class Asn1BitString extends Asn1Type {
    private static final Asn1Tag TAG = new Asn1Tag(Asn1Tag.UNIV, Asn1Tag.PRIM, 3);

    public int numbits;
    public byte[] value;

    @Override
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception {
        byte[] contents = readValue(buffer, explicit, implicitLength, TAG);
        // the first octet counts the unused bits of the last one
        if (contents.length == 0 || contents[0] < 0 || contents[0] > 7 || contents.length == 1 && contents[0] != 0)
            throw new Asn1Exception("BIT STRING with a bad count of unused bits");
        value = Arrays.copyOfRange(contents, 1, contents.length);
        numbits = value.length * 8 - contents[0];
    }

    @Override
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) {
        byte[] contents = new byte[value.length + 1];
        contents[0] = (byte) (value.length * 8 - numbits);
        System.arraycopy(value, 0, contents, 1, value.length);
        return writeValue(buffer, explicit, contents, TAG);
    }

    @Override
    public void print(PrintStream out, String varName, int level) {
        indent(out, level);
        out.println(varName + " = " + numbits + " bits " + HexFormat.of().formatHex(value));
    }
}
