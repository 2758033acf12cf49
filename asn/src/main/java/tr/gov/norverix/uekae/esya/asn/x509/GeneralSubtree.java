/*
 * Reads and writes one GeneralSubtree SEQUENCE in BER through the ASN.1 runtime: a required
 * GeneralName base, then an optional context-tagged [0] minimum and [1] maximum, both non-negative
 * integers. Decoding resets the fields with init, reads base, takes each optional element only
 * when its tag is next, and rejects negative values and misplaced [0] or [1] tags. Encoding writes
 * the components in reverse order and adds the SEQUENCE header last, once the content length is
 * known. The print method and both constraint errors take their labels from the STRINGS table
 * built when the class loads.
 */
package tr.gov.norverix.uekae.esya.asn.x509;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1ConsVioException;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Integer;
import com.objsys.asn1j.runtime.Asn1MissingRequiredException;
import com.objsys.asn1j.runtime.Asn1SeqOrderException;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.IntHolder;

import java.io.IOException;
import java.io.PrintStream;

/**
 * <p>Description: GeneralSubtree ::= SEQUENCE
 * {
 * base GeneralName,
 * minimum [0] BaseDistance DEFAULT 0,
 * maximum [1] BaseDistance OPTIONAL
 * }</p>
 */

public class GeneralSubtree extends Asn1Type {
    /**
     * Required element; decode throws Asn1MissingRequiredException when it is absent.
     */
    public GeneralName base;
    /**
     * DEFAULT 0: init and the one-argument constructor set it to 0, and encode omits it while it
     * equals 0.
     */
    public com.objsys.asn1j.runtime.Asn1Integer minimum;
    /**
     * A null value means the bound is absent, and encode then writes nothing for it.
     */
    public com.objsys.asn1j.runtime.Asn1Integer maximum;

    /**
     * Going through init means minimum starts at 0 rather than null.
     */
    public GeneralSubtree() {
        init();
    }

    /**
     * Stores the arguments as given, so minimum gets no default of 0 here.
     */
    public GeneralSubtree(GeneralName base_, com.objsys.asn1j.runtime.Asn1Integer minimum_, com.objsys.asn1j.runtime.Asn1Integer maximum_) {
        base = base_;
        minimum = minimum_;
        maximum = maximum_;
    }

    public GeneralSubtree(GeneralName base_) {
        base = base_;
        minimum = new com.objsys.asn1j.runtime.Asn1Integer(0L);
    }

    /**
     * For example, (base, 0, 5) encodes only [1] maximum, because a minimum of 0 is the default
     * and is left out.
     */
    public GeneralSubtree(GeneralName base_, long minimum_, long maximum_) {
        base = base_;
        minimum = new com.objsys.asn1j.runtime.Asn1Integer(minimum_);
        maximum = new com.objsys.asn1j.runtime.Asn1Integer(maximum_);
    }

    /**
     * Also called at the start of decode, so elements missing from the input return to their
     * defaults instead of keeping values from an earlier decode.
     */
    public void init() {
        base = null;
        minimum = new com.objsys.asn1j.runtime.Asn1Integer(0L);
        maximum = null;
    }

    @Override
    public boolean equals(Asn1Type _other) {
        if (this == _other)
            return true;
        if (!(_other instanceof GeneralSubtree))
            return false;

        GeneralSubtree __other = (GeneralSubtree) _other;

        if (!base.equals(__other.base))
            return false;

        if (minimum == null) {
            if (__other.minimum != null)
                return false;
        } else if (!minimum.equals(__other.minimum))
            return false;

        if (maximum == null) {
            if (__other.maximum != null)
                return false;
        } else if (!maximum.equals(__other.maximum))
            return false;

        return true;
    }

    @Override
    public void decode(Asn1BerDecodeBuffer __berbuf, boolean explicit, int implicit_length) throws Asn1Exception, IOException {
        int bytesDecoded;
        int bytesLeft;

        try {
            if (explicit)
                bytesDecoded = matchTag(__berbuf, Asn1Tag.SEQUENCE);
            else
                bytesDecoded = implicit_length;
        } catch (Asn1Exception e) {
            throw e;
        }
        bytesLeft = bytesDecoded;

        init();

        // Bounds element matching to the content bytes; expired() reports when they are used up.
        Asn1BerDecodeContext seqContext = new Asn1BerDecodeContext(__berbuf, bytesLeft);
        IntHolder lenVal = new IntHolder();


        // An empty sequence cannot hold the required base.
        if (seqContext.expired())
            throw new Asn1MissingRequiredException(__berbuf);

        Asn1Tag tag;
        try {
            // peekTag leaves the tag unread, because GeneralName.decode with explicit true reads
            // the tag itself.
            tag = __berbuf.peekTag();

            // base is a GeneralName CHOICE, recognised by any of its alternative tags
            if (tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 0) ||
                    tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 1) ||
                    tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 2) ||
                    tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 3) ||
                    tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 4) ||
                    tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 5) ||
                    tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 6) ||
                    tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 7) ||
                    tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 8)) {
                try {
                    base = new GeneralName();
                    base.decode(__berbuf, true, lenVal.value);
                } catch (Asn1Exception e) {
                    throw e;
                }
            } else {
                throw new Asn1MissingRequiredException(__berbuf);
            }

            // On a match the tag and length are consumed into lenVal, and the value is decoded
            // implicitly with that length; with no match, minimum keeps its init value of 0.
            if (seqContext.matchElemTag(Asn1Tag.CTXT,
                    Asn1Tag.PRIM,
                    0, lenVal,
                    true)) {
                try {
                    minimum = new com.objsys.asn1j.runtime.Asn1Integer();
                    minimum.decode(__berbuf, false, lenVal.value);


                    // BaseDistance may not be negative, so a value such as -1 raises a constraint
                    // violation.
                    if (minimum.value < 0)
                        throw new Asn1ConsVioException(STRINGS[1], minimum.value);
                } catch (Asn1Exception e) {
                    throw e;
                }
            }

            // With no [1] tag, maximum stays null from init.
            if (seqContext.matchElemTag(Asn1Tag.CTXT,
                    Asn1Tag.PRIM,
                    1, lenVal,
                    true)) {
                try {
                    maximum = new com.objsys.asn1j.runtime.Asn1Integer();
                    maximum.decode(__berbuf, false, lenVal.value);


                    if (maximum.value < 0)
                        throw new Asn1ConsVioException(STRINGS[0], maximum.value);
                } catch (Asn1Exception e) {
                    throw e;
                }
            }

            // A [0] or [1] still left after both checks is repeated or out of order; for [1] then
            // [0], minimum is skipped, [1] is read, and the leftover [0] throws.
            if (!seqContext.expired()) {
                tag = __berbuf.peekTag();

                try {
                    if (tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 0) ||
                            tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 1))
                        throw new Asn1SeqOrderException();
                } catch (Asn1Exception e) {
                    throw e;
                }
            }
        } catch (Asn1Exception e) {
            throw e;
        }
    }

    @Override
    public int encode(Asn1BerEncodeBuffer __berbuf, boolean explicit) throws Asn1Exception {
        int __bytes = 0;

        try {
            if (maximum != null) {
                if (maximum.value < 0)
                    throw new Asn1ConsVioException(STRINGS[0], maximum.value);
                // Implicit tagging: the INTEGER content goes out without its universal tag, and
                // the [1] tag and length then go in front.
                int len = maximum.encode(__berbuf, false);
                __bytes += len + __berbuf.encodeTagAndLength(Asn1Tag.CTXT,
                        Asn1Tag.PRIM,
                        1, len);
            }

            // equals(0L) compares the value, so a minimum of 0 adds no bytes.
            if (!minimum.equals(0L)) {
                if (minimum.value < 0)
                    throw new Asn1ConsVioException(STRINGS[1], minimum.value);
                int len = minimum.encode(__berbuf, false);
                __bytes += len + __berbuf.encodeTagAndLength(Asn1Tag.CTXT,
                        Asn1Tag.PRIM,
                        0, len);
            }

            // explicit true makes the CHOICE write its own alternative tag.
            __bytes += base.encode(__berbuf, true);

            if (explicit) {

                // For example, a 10-byte base and a 3-byte maximum give 13 content bytes, and the
                // 2-byte header brings the total to 15.
                __bytes += __berbuf.encodeTagAndLength(Asn1Tag.SEQUENCE, __bytes);
            }

            return __bytes;
        } catch (Asn1Exception e) {
            throw e;
        }

    }

    @Override
    public void print(PrintStream _out, String _varName, int _level) {
        indent(_out, _level);
        _out.println(_varName + STRINGS[3]);
        if (base != null)
            base.print(_out, STRINGS[4], _level + 1);
        if (minimum != null)
            minimum.print(_out, STRINGS[2], _level + 1);
        if (maximum != null)
            maximum.print(_out, STRINGS[5], _level + 1);
        indent(_out, _level);
        _out.println("");
    }

    /**
     * Entries 0 and 1 name maximum and minimum in constraint errors; entries 2 to 5 are print
     * labels.
     */
    private static final String[] STRINGS;

    static {
        String[] strings = new String[6];
        strings[0] = decodeString("");
        strings[1] = decodeString("");
        strings[2] = decodeString("");
        strings[3] = decodeString("");
        strings[4] = decodeString("");
        strings[5] = decodeString("");
        STRINGS = strings;
    }

    // Reverses the XOR encoding of the stored message and label strings
    private static String decodeString(String encoded) {
        // Each character is XORed with a mask picked by its position mod 5, so the masks repeat
        // every five characters; index 7 gives 7 % 5 = 2 and mask 44. The result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 27;
                    break;
                case 1:
                    mask = 74;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 92;
                    break;
                default:
                    mask = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }


}
