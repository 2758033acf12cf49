package tr.gov.norverix.uekae.esya.asn;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Type;

import java.io.PrintStream;
import java.util.function.Function;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * Base of the types whose whole element is read by a BouncyCastle ASN.1 class: bad input is refused,
 * the element's octets are kept and encoded back as they came, and the parsed value is printed.
 */
public abstract class BcType<T extends ASN1Object> extends Asn1Type {
    public T value;
    private byte[] element;

    /** Checks the element through the matching BouncyCastle class and gives that back. */
    protected abstract T parse(ASN1Primitive element) throws Exception;

    /** A SEQUENCE OF whose every element the given BouncyCastle getInstance accepts. */
    protected static ASN1Sequence sequenceOf(ASN1Encodable sequence, Function<Object, ?> element) {
        ASN1Sequence elements = ASN1Sequence.getInstance(sequence);
        for (ASN1Encodable e : elements)
            element.apply(e);
        return elements;
    }

    /**
     * Reads the whole element, tag included, explicit or not: the one type read under a tag of its caller's
     * is Name, a CHOICE, and a tag on a CHOICE is always explicit.
     */
    @Override
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception {
        byte[] bytes = buffer.readElement();
        try {
            value = parse(ASN1Primitive.fromByteArray(bytes));
        } catch (Asn1Exception e) {
            throw e;
        } catch (Exception e) {
            throw new Asn1Exception(getClass().getSimpleName() + ": " + e.getMessage());
        }
        element = bytes;
    }

    /** Writes the element as it was read. */
    @Override
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        if (element == null)
            throw new Asn1Exception(getClass().getSimpleName() + " holds no decoded value");
        buffer.copy(element, 0, element.length);
        return element.length;
    }

    @Override
    public void print(PrintStream out, String varName, int level) {
        indent(out, level);
        out.println(varName + " = " + (value == null ? "null" : value.toASN1Primitive()));
    }
}
