// Stand-in for the BER runtime library: an element of a SEQUENCE comes after its place.
package com.objsys.asn1j.runtime;

public class Asn1SeqOrderException extends Asn1Exception {

    public Asn1SeqOrderException() {
        super("element out of SEQUENCE order");
    }
}
