// Stand-in for the BER runtime library of the generated ASN.1 types: the base of its decode and encode errors.
package com.objsys.asn1j.runtime;

public class Asn1Exception extends Exception {

    public Asn1Exception() {
        super();
    }

    public Asn1Exception(String message) {
        super(message);
    }
}
