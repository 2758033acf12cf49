// Stand-in for the BER runtime library: a value outside its type's constraint (size or range).
package com.objsys.asn1j.runtime;

public class Asn1ConsVioException extends Asn1Exception {

    public Asn1ConsVioException(String name, long value) {
        super("constraint violated: " + name + " = " + value);
    }
}
