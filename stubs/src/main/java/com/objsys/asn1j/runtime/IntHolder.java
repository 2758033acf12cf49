// Stand-in for the BER runtime library: an int the decoder hands back (an element's length).
package com.objsys.asn1j.runtime;

public class IntHolder {
    public int value;
}
