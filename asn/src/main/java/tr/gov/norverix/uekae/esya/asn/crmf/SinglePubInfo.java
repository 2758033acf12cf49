/*
 * Holds one SEQUENCE made of a required INTEGER-tagged pubMethod and an optional GeneralName
 * pubLocation, and converts it to and from BER. decode clears both fields, requires a universal
 * INTEGER tag first, then decodes pubLocation only if content remains and its tag is one of the
 * context-specific forms [0] to [8] that it checks. encode fills its buffer backwards and leaves
 * out pubLocation when it is null. The constructors take either a ready pubMethod object or a long
 * that is wrapped in a new one.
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

import tr.gov.norverix.uekae.esya.asn.x509.GeneralName;

public class SinglePubInfo
        extends Asn1Type {

    /**
     * Both fields start null, and encode dereferences pubMethod without a check, so it must be set
     * before encoding.
     */
    public SinglePubInfo() {
        init();
    }

    /**
     Creates a new instance of SinglePubInfo,
     initializing it with specified values.
     */
    public SinglePubInfo(SinglePubInfo_pubMethod init_pubMethod,
                         GeneralName init_pubLocation) {
        pubMethod = init_pubMethod;
        pubLocation = init_pubLocation;
    }

    /**
     Creates a new instance of SinglePubInfo,
     initializing it with specified values.
     */
    public SinglePubInfo(SinglePubInfo_pubMethod init_pubMethod) {
        // pubLocation keeps its default null, so encode leaves it out.
        pubMethod = init_pubMethod;
    }

    /**
     Creates a new instance of SinglePubInfo,
     initializing it with specified values.
     */
    public SinglePubInfo(long init_pubMethod,
                         GeneralName init_pubLocation) {
        // The long is wrapped in a new SinglePubInfo_pubMethod, so passing 1 gives a pubMethod
        // that holds 1.
        pubMethod = new SinglePubInfo_pubMethod(init_pubMethod);
        pubLocation = init_pubLocation;
    }

    /**
     Creates a new instance of SinglePubInfo,
     initializing it with specified values.
     */
    public SinglePubInfo(long init_pubMethod) {
        pubMethod = new SinglePubInfo_pubMethod(init_pubMethod);
    }

    public void init() {
        pubMethod = null;
        pubLocation = null;
    }

    @Override
    public void decode(Asn1BerDecodeBuffer _b, boolean explicit, int implicitLength)
            throws Asn1Exception, IOException {
        // With explicit true the SEQUENCE tag and length are read here; otherwise implicitLength
        // is the content length the caller already parsed.
        int _length = explicit ? matchTag(_b, Asn1Tag.SEQUENCE) : implicitLength;

        // Clears values left from an earlier decode of the same instance.
        init();

        Asn1BerDecodeContext _lcontext = new Asn1BerDecodeContext(_b, _length);
        IntHolder _vlen = new IntHolder();

        boolean _doesResync = false;

        // decode with the real tag
        boolean _tagMatched = _lcontext.matchElemTag(Asn1Tag.UNIV, Asn1Tag.PRIM, 0x02, _vlen, _doesResync);
        // The first element must carry the universal INTEGER tag 0x02; without it the required
        // pubMethod is reported missing.
        if (_tagMatched) {
            pubMethod = new SinglePubInfo_pubMethod();
            pubMethod.decode(_b, true, _vlen.value);
        } else throw new Asn1MissingRequiredException(_b);

        // optional field - check if available
        if (!_lcontext.expired()) {
            // peekTag only inspects the next tag; GeneralName.decode is called with explicit true
            // and reads the tag and length itself.
            Asn1Tag _ctag = _b.peekTag();

            // decode the CHOICE tag

            boolean _tagMatched2 = (_ctag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 0x00));
            // Each check pairs a tag number with one form, primitive or constructed, so a
            // constructed [1] for example does not match.
            _tagMatched2 = _tagMatched2 || (_ctag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 0x01));
            _tagMatched2 = _tagMatched2 || (_ctag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 0x02));
            _tagMatched2 = _tagMatched2 || (_ctag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 0x03));
            _tagMatched2 = _tagMatched2 || (_ctag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 0x04));
            _tagMatched2 = _tagMatched2 || (_ctag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 0x05));
            _tagMatched2 = _tagMatched2 || (_ctag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 0x06));
            _tagMatched2 = _tagMatched2 || (_ctag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 0x07));
            _tagMatched2 = _tagMatched2 || (_ctag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 0x08));
            // An unrecognised tag leaves pubLocation null, and control falls through to the check
            // for unconsumed bytes.
            if (_tagMatched2) {

                pubLocation = new GeneralName();
                pubLocation.decode(_b, true, _vlen.value);
            }
        }

        // check for unconsumed bytes
        if (!_lcontext.expired()) {
            // Trailing content is rejected only when it starts with another INTEGER tag, which is
            // reported as an ordering error; any other trailing content is left unread.
            Asn1Tag _tag2 = _b.peekTag();
            if (_tag2.equals(Asn1Tag.UNIV, Asn1Tag.PRIM, 0x02)) {
                throw new Asn1SeqOrderException();
            }
        }
    }

    @Override
    public int encode(Asn1BerEncodeBuffer _b, boolean explicit)
            throws Asn1Exception {
        int _bytes = 0;

        // The optional pubLocation is written only when present, and before pubMethod because the
        // buffer fills from the end.
        if (pubLocation != null) {
            _bytes += pubLocation.encode(_b, true);
        }

        _bytes += pubMethod.encode(_b, true);

        if (explicit) {
            // The header length counts both components, so 3 bytes of pubMethod and 12 of
            // pubLocation give 15.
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
        // indexes 1 and 6 share a key; the keys differ from those in POPOSigningKeyInput.
        char[] ch = s.toCharArray();

        for (int i = 0; i < ch.length; i++) {
            char c1;

            switch (i % 5) {
                case 0:
                    c1 = 74;
                    break;
                case 1:
                    c1 = 71;
                    break;
                case 2:
                    c1 = 120;
                    break;
                case 3:
                    c1 = 115;
                    break;
                default:
                    c1 = 48;
                    break;
            }

            ch[i] = (char) (ch[i] ^ c1);
        }

        return (new String(ch)).intern();
    }

    @Override
    public void print(PrintStream _out, String _varName, int _level) {
        indent(_out, _level);
        // Labels are taken out of index order: A[1] heads the block, A[2] labels pubMethod and
        // A[0] labels pubLocation.
        _out.println(_varName + A[1]);

        if (pubMethod != null) {
            pubMethod.print(_out, A[2], _level + 1);
        }

        if (pubLocation != null) {
            pubLocation.print(_out, A[0], _level + 1);
        }

        indent(_out, _level);
        _out.println("");
    }

    /**
     * Public fields that callers and decode set directly; encode needs pubMethod, while
     * pubLocation may stay null.
     */
    public SinglePubInfo_pubMethod pubMethod;
    public GeneralName pubLocation;
}
