/*
 * Models a PKI message as a BER SEQUENCE: a required header and body, then an optional protection
 * bit string under explicit tag [0] and optional extra certificates under explicit tag [1]. decode
 * reads the fields in that order inside a length-bounded context and rejects a trailing SEQUENCE,
 * [0] or [1] element. encode writes the fields in reverse into the backward-filling encode buffer
 * and returns the byte total. print dumps whichever fields are set. The four public fields are
 * shared by all methods, and init clears them before every decode.
 */
package tr.gov.norverix.uekae.esya.asn.cmp;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1BitString;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1MissingRequiredException;
import com.objsys.asn1j.runtime.Asn1SeqOrderException;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.IntHolder;

import java.io.IOException;
import java.io.PrintStream;

public class PKIMessage extends Asn1Type {
    /**
     * Required; decode reads it as a universal SEQUENCE, and encode uses it without a null check.
     */
    public PKIHeader header;
    public PKIBody body;
    /**
     * Optional; null means absent, so encode writes no [0] element for it.
     */
    public Asn1BitString protection;
    public PKIMessage_extraCerts extraCerts;

    public PKIMessage() {
        init();
    }

    public PKIMessage(PKIHeader header, PKIBody body, Asn1BitString protection, PKIMessage_extraCerts extraCerts) {
        this.header = header;
        this.body = body;
        this.protection = protection;
        this.extraCerts = extraCerts;
    }

    /**
     * protection and extraCerts keep their default null, so encode omits both.
     */
    public PKIMessage(PKIHeader header, PKIBody body) {
        this.header = header;
        this.body = body;
    }



    /**
     * decode calls this first, so a reused instance keeps no field from an earlier decode.
     */
    public void init() {
        header = null;
        body = null;
        protection = null;
        extraCerts = null;
    }

    @Override
    public void decode(Asn1BerDecodeBuffer decodeBuffer, boolean explicit,
            int implicitLength) throws Asn1Exception, IOException {
        int length;

        // When explicit, the outer SEQUENCE tag is consumed here and its length bounds the fields;
        // otherwise the caller has already read the tag and passes the content length.
        if (explicit) {
            length = matchTag(decodeBuffer, Asn1Tag.SEQUENCE);
        } else {
            length = implicitLength;
        }

        init();
        // The context limits matching to length bytes, so expired() reports the end of this
        // SEQUENCE rather than the end of the buffer.
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(decodeBuffer,
                length);
        IntHolder lenHolder = new IntHolder();
        try {
            // The header must come first; any other tag raises Asn1MissingRequiredException.
            if (context.matchElemTag(Asn1Tag.UNIV, Asn1Tag.CONS, 16, lenHolder, false)) {
                header = new PKIHeader();
                header.decode(decodeBuffer, true, lenHolder.value);
            } else {
                throw new Asn1MissingRequiredException(decodeBuffer);
            }
    
            // Content that ends right after the header means the required body is absent.
            if (context.expired()) {
                throw new Asn1MissingRequiredException(decodeBuffer);
            } else {
                // peekTag does not consume the tag, so body.decode can read it itself; any
                // context-specific constructed tag from 0 through 27 is taken as the body, and any
                // other tag counts as a missing body.
                Asn1Tag lookaheadTag = decodeBuffer.peekTag();
                try {
                    if (lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 0) || lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 1) ||
                        lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 2) || lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 3) ||
                        lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 4) || lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 5) ||
                        lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 6) || lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 7) ||
                        lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 8) || lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 9) ||
                        lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 10) || lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 11) ||
                        lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 12) || lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 13) ||
                        lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 14) || lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 15)||
                        lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 16) || lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 17) ||
                        lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 18) || lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 19) ||
                        lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 20) || lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 21) ||
                        lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 22) || lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 23) ||
                        lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 24) || lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 25) ||
                        lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 26) || lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 27)) {
                        body = new PKIBody();
                        body.decode(decodeBuffer, true, lenHolder.value);
                    } else {
                        throw new Asn1MissingRequiredException(decodeBuffer);
                    }
                } catch (Asn1Exception e) {
                    throw e;
                }
    
                try {
                    // Optional [0]; on no match protection stays null, as set by init.
                    if (context.matchElemTag(Asn1Tag.CTXT, Asn1Tag.CONS, 0, lenHolder, true)) {
                        protection = new Asn1BitString();
                        protection.decode(decodeBuffer, true, lenHolder.value);
                    }
                } catch (Asn1Exception e) {
                    throw e;
                }
    
                try {
                    // [1] is tried only after [0], so protection must precede extraCerts in the
                    // input.
                    if (context.matchElemTag(Asn1Tag.CTXT, Asn1Tag.CONS, 1, lenHolder, true)) {
                        extraCerts = new PKIMessage_extraCerts();
                        extraCerts.decode(decodeBuffer, true, lenHolder.value);
                    }
                } catch (Asn1Exception e) {
                    throw e;
                }
    
                // Any element left here is checked: a SEQUENCE or a [0] or [1] tag means a field
                // is repeated or out of order; other tags are left unread without error.
                if (!context.expired()) {
                    lookaheadTag = decodeBuffer.peekTag();
                    try {
                        if (lookaheadTag.equals(Asn1Tag.UNIV, Asn1Tag.CONS, 16)) {
                            throw new Asn1SeqOrderException();
                        }
        
                        if (lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 0) || lookaheadTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 1)) {
                            throw new Asn1SeqOrderException();
                        }
        
                    } catch (Asn1Exception e) {
                        throw e;
                    }
                }
    
            }
        } catch (Asn1Exception e) {
            throw e;
        }


    }

    @Override
    public int encode(Asn1BerEncodeBuffer encodeBuffer, boolean explicit)
            throws Asn1Exception {
        // Counts only the bytes this call writes, including tags added here, so a caller can use
        // it as the content length.
        int size = 0;

        // The buffer fills from its end, so fields go in reverse to appear as header, body,
        // protection, extraCerts. If extraCerts encodes to 300 bytes, the [1] tag byte plus the
        // length bytes 0x82 0x01 0x2C add 4 more, so size grows by 304.
        if (extraCerts != null) {
            int llen = extraCerts.encode(encodeBuffer, true);
            size += llen
                    + encodeBuffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.CONS, 1, llen);
        }
        if (protection != null) {
            int llen = protection.encode(encodeBuffer, true);
            size += llen
                    + encodeBuffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.CONS, 0, llen);
        }
        // header and body must be set before encode; only the two optional fields are skipped when
        // null.
        size += body.encode(encodeBuffer, true);
        size += header.encode(encodeBuffer, true);

        // The SEQUENCE tag and length cover everything above. For a size of 500 the bytes 30 82 01
        // F4 add 4, giving 504.
        if (explicit) {
            size += encodeBuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, size);
        }

        return size;
    }

    @Override
    public void print(PrintStream out_stream, String varName, int level) {
        // Writes varName with the STRINGS[4] suffix, then prints each non-null field one level
        // deeper, in field order.
        indent(out_stream, level);
        out_stream.println(varName+STRINGS[4]);

        if (header != null) {
            header.print(out_stream, STRINGS[2], level + 1);
        }
        if (body != null) {
            body.print(out_stream, STRINGS[3], level + 1);
        }
        if (protection != null) {
            protection.print(out_stream, STRINGS[1], level + 1);
        }
        if (extraCerts != null) {
            extraCerts.print(out_stream, STRINGS[0], level + 1);
        }
        indent(out_stream, level);
        out_stream.println("");
    }
    /**
     * Labels for print: index 0 extraCerts, 1 protection, 2 header, 3 body, 4 the suffix after
     * varName.
     */
    private static final String[] STRINGS;
    // Decodes the XOR-encoded labels used by print()
    static {
        String strings[] = new String[5];
        char datas[];
        int i;

        datas = "".toCharArray();
        i = 0;
        // Each char is XORed with one of five key chars, chosen by its index mod 5, so the key
        // repeats every five positions. The result is interned before it is stored.
        while (i < datas.length) {
            int data = datas[i];
            datas[i] = (char) (data ^ (i % 5 == 0 ? '\005' : i % 5 == 1 ? 'Y' : i % 5 == 2 ? '!' : i % 5 == 3 ? '\025' : 'L'));
            i++;
        }

        strings[0] = (new String(datas)).intern();
        datas = "".toCharArray();
        i = 0;
        while (i < datas.length) {
            int data = datas[i];
            datas[i] = (char) (data ^ (i % 5 == 0 ? '\005' : i % 5 == 1 ? 'Y' : i % 5 == 2 ? '!' : i % 5 == 3 ? '\025' : 'L'));
            i++;
        }

        strings[1] = (new String(datas)).intern();
        datas = "".toCharArray();
        i = 0;
        while (i < datas.length) {
            int data = datas[i];
            datas[i] = (char) (data ^ (i % 5 == 0 ? '\005' : i % 5 == 1 ? 'Y' : i % 5 == 2 ? '!' : i % 5 == 3 ? '\025' : 'L'));
            i++;
        }

        strings[2] = (new String(datas)).intern();
        datas = "".toCharArray();
        i = 0;
        while (i < datas.length) {
            int data = datas[i];
            datas[i] = (char) (data ^ (i % 5 == 0 ? '\005' : i % 5 == 1 ? 'Y' : i % 5 == 2 ? '!' : i % 5 == 3 ? '\025' : 'L'));
            i++;
        }

        strings[3] = (new String(datas)).intern();
        datas = "".toCharArray();
        i = 0;
        while (i < datas.length) {
            int data = datas[i];
            datas[i] = (char) (data ^ (i % 5 == 0 ? '\005' : i % 5 == 1 ? 'Y' : i % 5 == 2 ? '!' : i % 5 == 3 ? '\025' : 'L'));
            i++;
        }

        strings[4] = (new String(datas)).intern();
        STRINGS = strings;
    }

}
