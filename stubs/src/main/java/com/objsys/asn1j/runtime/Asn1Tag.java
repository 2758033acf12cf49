// Stand-in for the BER runtime library: a BER tag (class, form, number) and the tags the types name.
package com.objsys.asn1j.runtime;

public class Asn1Tag {
    public static final short UNIV = 0x00;
    public static final short CTXT = 0x80;
    public static final short PRIM = 0x00;
    public static final short CONS = 0x20;

    public static final Asn1Tag EOC = new Asn1Tag(UNIV, PRIM, 0);
    public static final Asn1Tag SEQUENCE = new Asn1Tag(UNIV, CONS, 16);
    public static final Asn1Tag SET = new Asn1Tag(UNIV, CONS, 17);

    public final short tagClass;
    public final short form;
    public final int number;

    public Asn1Tag(short tagClass, short form, int number) {
        this.tagClass = tagClass;
        this.form = form;
        this.number = number;
    }

    public boolean equals(short tagClass, short form, int number) {
        return this.tagClass == tagClass && this.form == form && this.number == number;
    }

    @Override
    public String toString() {
        String[] classes = {"UNIVERSAL", "APPLICATION", "CONTEXT", "PRIVATE"};
        return "[" + classes[tagClass >> 6] + " " + number + (form == CONS ? " constructed]" : "]");
    }
}
