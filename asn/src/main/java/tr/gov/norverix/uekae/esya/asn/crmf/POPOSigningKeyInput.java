/*
 * Holds one SEQUENCE of two required components, an authInfo choice followed by a
 * SubjectPublicKeyInfo publicKey, and converts it to and from BER. decode clears both fields with
 * init, accepts authInfo only after checking its leading tag, then requires a universal SEQUENCE
 * tag for publicKey. encode writes into a buffer that fills backwards, so publicKey goes in before
 * authInfo and the outer header goes in last. print writes an indented tree labelled with strings
 * from A.
 */
package tr.gov.norverix.uekae.esya.asn.crmf;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1MissingRequiredException;
import com.objsys.asn1j.runtime.Asn1SeqOrderException;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.IntHolder;

import java.io.IOException;
import java.io.PrintStream;

import tr.gov.norverix.uekae.esya.asn.x509.SubjectPublicKeyInfo;

public class POPOSigningKeyInput
        extends Asn1Type {

    /**
     * Both fields start null, and encode dereferences them without a check, so they must be
     * assigned before encoding.
     */
    public POPOSigningKeyInput() {
        init();
    }

    /**
     Creates a new instance of POPOSigningKeyInput,
     initializing it with specified values.
     */
    public POPOSigningKeyInput(POPOSigningKeyInput_authInfo init_authInfo,
                               SubjectPublicKeyInfo init_publicKey) {
        authInfo = init_authInfo;
        publicKey = init_publicKey;
    }

    public void init() {
        authInfo = null;
        publicKey = null;
    }

    @Override
    public void decode(Asn1BerDecodeBuffer _b, boolean explicit, int implicitLength)
            throws Asn1Exception, IOException {
        // With explicit true the outer SEQUENCE tag and length are read here; otherwise the caller
        // has already read the tag and passes the content length.
        int _length = explicit ? matchTag(_b, Asn1Tag.SEQUENCE) : implicitLength;

        // Clears values left from an earlier decode of the same instance.
        init();

        Asn1BerDecodeContext _lcontext = new Asn1BerDecodeContext(_b, _length);
        IntHolder _vlen = new IntHolder();

        // An empty content region means the required authInfo is absent.
        if (_lcontext.expired()) {
            throw new Asn1MissingRequiredException(_b);
        }

        Asn1Tag _ctag = _b.peekTag();

        // decode the CHOICE tag

        boolean _tagMatched = (_ctag.equals(Asn1Tag.UNIV, Asn1Tag.CONS, 0x10));
        _tagMatched = _tagMatched || (_ctag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 0x00));
        // Only a universal constructed SEQUENCE or a context-specific constructed [0] tag is
        // accepted for authInfo; any other leading tag fails as a missing required element.
        if (_tagMatched) {

            authInfo = new POPOSigningKeyInput_authInfo();
            authInfo.decode(_b, true, _vlen.value);
        } else throw new Asn1MissingRequiredException(_b);

        boolean _doesResync = false;

        // decode the real tag
        _tagMatched = _lcontext.matchElemTag(Asn1Tag.UNIV, Asn1Tag.CONS, 0x10, _vlen, _doesResync);
        // matchElemTag reports whether the tag matched and leaves the content length in _vlen,
        // which publicKey.decode then receives.
        if (_tagMatched) {
            publicKey = new SubjectPublicKeyInfo();
            publicKey.decode(_b, true, _vlen.value);
        } else throw new Asn1MissingRequiredException(_b);

        // check for unconsumed bytes
        if (!_lcontext.expired()) {
            // Leftover content is rejected only when it starts with another SEQUENCE tag, which is
            // reported as an ordering error.
            Asn1Tag _tag2 = _b.peekTag();
            if (_tag2.equals(Asn1Tag.UNIV, Asn1Tag.CONS, 0x10)) {
                throw new Asn1SeqOrderException();
            }
        }
    }

    @Override
    public int encode(Asn1BerEncodeBuffer _b, boolean explicit)
            throws Asn1Exception {
        int _bytes = 0;

        // Components go into the buffer in reverse wire order, publicKey first and then authInfo.
        _bytes += publicKey.encode(_b, true);

        _bytes += authInfo.encode(_b, true);

        // At this point _bytes is the combined content length, so 20 bytes of publicKey plus 10 of
        // authInfo give a header with length 30.
        if (explicit) {
            _bytes += _b.encodeTagAndLength(Asn1Tag.SEQUENCE, _bytes);
        }

        return _bytes;
    }

    /**
     * Labels used by print, filled once when the class loads.
     */
    private static final String[] A;

    static {
        String[] arr3_0 = new String[3];
        arr3_0[0] = decodeString("");
        arr3_0[1] = decodeString("");
        arr3_0[2] = decodeString("");
        A = arr3_0;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decodeString(String s) {
        // Each character is XORed with one of five fixed keys chosen by its index modulo 5, so
        // indexes 0 and 5 share a key; applying the routine twice returns the input.
        char[] ch = s.toCharArray();

        for (int i = 0; i < ch.length; i++) {
            char c1;

            switch (i % 5) {
                case 0:
                    c1 = 65;
                    break;
                case 1:
                    c1 = 55;
                    break;
                case 2:
                    c1 = 115;
                    break;
                case 3:
                    c1 = 108;
                    break;
                default:
                    c1 = 36;
                    break;
            }

            ch[i] = (char) (ch[i] ^ c1);
        }

        return (new String(ch)).intern();
    }

    @Override
    public void print(PrintStream _out, String _varName, int _level) {
        indent(_out, _level);
        // The header line joins the caller's variable name with a label; nested fields print one
        // level deeper and are skipped when null.
        _out.println(_varName + A[0]);

        if (authInfo != null) {
            authInfo.print(_out, A[1], _level + 1);
        }

        if (publicKey != null) {
            publicKey.print(_out, A[2], _level + 1);
        }

        indent(_out, _level);
        _out.println("");
    }

    public POPOSigningKeyInput_authInfo authInfo;
    public SubjectPublicKeyInfo publicKey;
}
