// Stand-in for the BER runtime library: a length that is malformed or does not fit its element.
package com.objsys.asn1j.runtime;

public class Asn1InvalidLengthException extends Asn1Exception {

    public Asn1InvalidLengthException() {
        super("invalid length");
    }
}
