// Stand-in for the BER runtime library: a required element of a SEQUENCE is not there.
package com.objsys.asn1j.runtime;

public class Asn1MissingRequiredException extends Asn1Exception {

    public Asn1MissingRequiredException(Asn1BerDecodeBuffer buffer) {
        super("required element missing at offset " + buffer.getByteCount());
    }
}
