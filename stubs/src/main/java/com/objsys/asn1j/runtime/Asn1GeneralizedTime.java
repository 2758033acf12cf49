// Stand-in for the BER runtime library: GeneralizedTime held as its text.
package com.objsys.asn1j.runtime;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

public class Asn1GeneralizedTime extends Asn1Type {
    private static final Asn1Tag TAG = new Asn1Tag(Asn1Tag.UNIV, Asn1Tag.PRIM, 24);
    private static final String BER_FORM = "\\d{10}(\\d{2}(\\d{2}([.,]\\d+)?)?)?(Z|[+-]\\d{4})?";
    private static final String DER_FORM = "\\d{14}(\\.\\d*[1-9])?Z";

    public String value;
    private final boolean derRules;

    /** With derRules a decoded value must have the DER form (seconds, UTC, no trailing zero in a fraction). */
    public Asn1GeneralizedTime(boolean derRules) {
        this.derRules = derRules;
    }

    public Asn1GeneralizedTime(String value) {
        this.value = value;
        this.derRules = false;
    }

    @Override
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception {
        String text = new String(readValue(buffer, explicit, implicitLength, TAG), StandardCharsets.US_ASCII);
        if (!text.matches(derRules ? DER_FORM : BER_FORM))
            throw new Asn1Exception("bad GeneralizedTime " + text);
        value = text;
    }

    @Override
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) {
        return writeValue(buffer, explicit, value.getBytes(StandardCharsets.US_ASCII), TAG);
    }

    @Override
    public void print(PrintStream out, String varName, int level) {
        indent(out, level);
        out.println(varName + " = " + value);
    }
}
