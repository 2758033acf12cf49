/*
 * Holds one BER SEQUENCE with a required IssuerSerial, an optional GeneralName and an optional
 * ObjectDigestInfo. decode reads the three in that fixed order and picks out the optional ones by
 * their tags. encode writes them in reverse and then wraps them in a SEQUENCE header. print writes
 * a labelled tree that skips any null field.
 */
package tr.gov.norverix.uekae.esya.asn.attrcert;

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

public class TargetCert extends Asn1Type
{

    public IssuerSerial targetCertificate;

    public GeneralName targetName;

    public ObjectDigestInfo certDigestInfo;

    /**
     * Labels that print appends to varName or passes to the nested fields; the static block below
     * fills them once.
     */
    private static final String[] STRINGS;

    static
    {
        String as[] = new String[4];
        as[0] = decodeString("");
        as[1] = decodeString("");
        as[2] = decodeString("");
        as[3] = decodeString("");
        STRINGS = as;
    }

    // Strings are stored XOR-ed with a repeating five-value key.
    private static String decodeString(String encoded)
    {
        char ac[] = encoded.toCharArray();
        for (int j = 0; j < ac.length; j++)
        {
            int key;
            // The key depends on the position modulo 5, so index 7 takes case 2, the same as index
            // 2.
            switch (j % 5)
            {
            case 0:
                key = 118;
                break;

            case 1:
                key = 6;
                break;

            case 2:
                key = 69;
                break;

            case 3:
                key = 3;
                break;

            default:
                key = 67;
                break;
            }
            // XOR with the same key a second time gives back the original character.
            ac[j] = (char)(ac[j] ^ key);
        }
        return (new String(ac)).intern();
    }

    public TargetCert()
    {
        init();
    }

    public TargetCert(IssuerSerial targetCertificate_, GeneralName targetName_, ObjectDigestInfo certDigestInfo_)
    {
        targetCertificate = targetCertificate_;
        targetName = targetName_;
        certDigestInfo = certDigestInfo_;
    }

    /**
     * Only the required field is set; the optional fields stay null, so encode leaves them out.
     */
    public TargetCert(IssuerSerial targetCertificate_)
    {
        targetCertificate = targetCertificate_;
    }

    public void init()
    {
        targetCertificate = null;
        targetName = null;
        certDigestInfo = null;
    }

    @Override
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException
    {
        // With explicit, the length comes from the SEQUENCE header in the buffer; otherwise the
        // caller has already read the tag and supplies the length.
        int length = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
        // Clears fields left from an earlier decode, so an optional field that is absent this time
        // ends up null.
        init();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, length);
        IntHolder holder = new IntHolder();
        // The first element must be a universal constructed tag 16 (a SEQUENCE, the IssuerSerial),
        // or decoding fails as a missing required element.
        if (!context.matchElemTag(Asn1Tag.UNIV, Asn1Tag.CONS, 16, holder, false))
            throw new Asn1MissingRequiredException(buffer);
        targetCertificate = new IssuerSerial();
        targetCertificate.decode(buffer, true, holder.value);
        // targetName is looked for only while the content length is not used up; an unmatched tag
        // leaves it null.
        if (!context.expired())
        {
            Asn1Tag tag = buffer.peekTag();
            // targetName is a GeneralName CHOICE; any of its alternative tags starts it
            if (tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 0)
                || tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 1)
                || tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 2)
                || tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 3)
                || tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 4)
                || tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 5)
                || tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 6)
                || tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 7)
                || tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 8))
            {
                targetName = new GeneralName();
                targetName.decode(buffer, true, holder.value);
            }
        }
        // certDigestInfo is recognised only by a SEQUENCE tag at this point.
        if (context.matchElemTag(Asn1Tag.UNIV, Asn1Tag.CONS, 16, holder, false))
        {
            certDigestInfo = new ObjectDigestInfo();
            certDigestInfo.decode(buffer, true, holder.value);
        }
        // A SEQUENCE still left after all three fields means an element came out of order, so it
        // is rejected; other leftover tags do not cause an exception here.
        if (!context.expired())
        {
            Asn1Tag tag = buffer.peekTag();
            if (tag.equals(Asn1Tag.UNIV, Asn1Tag.CONS, 16))
                throw new Asn1SeqOrderException();
        }
    }

    @Override
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit)
        throws Asn1Exception
    {
        // Fields go in last to first, because the output order is the reverse of the calls:
        // certDigestInfo is written first and ends up after targetCertificate.
        int i = 0;
        if (certDigestInfo != null)
            i += certDigestInfo.encode(buffer, true);
        if (targetName != null)
            i += targetName.encode(buffer, true);
        // targetCertificate is encoded with no null check, so it must be set before encode is
        // called.
        i += targetCertificate.encode(buffer, true);
        // The header covers i content bytes; for 20 bytes, a one-byte tag and a one-byte short
        // length make the return value 22.
        if (explicit)
            i += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, i);
        return i;
    }

    @Override
    public void print(PrintStream out, String varName, int level)
    {
        // The header line is at the given level, the nested fields are printed one level deeper,
        // and a closing line returns to the original indent.
        indent(out, level);
        out.println(varName + STRINGS[1]);
        if (targetCertificate != null)
            targetCertificate.print(out, STRINGS[3], level + 1);
        if (targetName != null)
            targetName.print(out, STRINGS[0], level + 1);
        if (certDigestInfo != null)
            certDigestInfo.print(out, STRINGS[2], level + 1);
        indent(out, level);
        out.println("");
    }
}
