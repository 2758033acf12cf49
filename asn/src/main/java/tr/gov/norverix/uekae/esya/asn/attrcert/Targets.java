/*
 * Holds a BER SEQUENCE OF Target as an array. decode reads Target elements until the enclosing
 * length is used up, then copies them into the array. encode writes the elements from last to
 * first and adds the SEQUENCE header afterward, so the output keeps the array order. print writes
 * each element under an indexed name.
 */
package tr.gov.norverix.uekae.esya.asn.attrcert;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedList;

public class Targets extends Asn1Type
{

    /**
     * Stays null until a sized constructor or decode sets it; getLength and encode dereference it.
     */
    public Target elements[];

    public Targets()
    {
        elements = null;
    }

    /**
     * The slots start as null, and each must be filled before encode.
     */
    public Targets(int numRecords)
    {
        elements = new Target[numRecords];
    }

    public Targets(Target elements_[])
    {
        elements = elements_;
    }

    @Override
    public int getLength()
    {
        // Counts elements, not encoded bytes.
        return elements.length;
    }

    @Override
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException
    {
        int length = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
        // The number of elements is not known until the context expires, so they are collected in
        // a list first.
        LinkedList<Target> linkedlist = new LinkedList<Target>();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, length);
        while (!context.expired())
        {
            Target target = new Target();
            // explicit is true, so each Target reads its own tag and length from the buffer.
            target.decode(buffer, true, 0);
            linkedlist.add(target);
        }

        // An empty SEQUENCE gives a zero-length array, not null.
        elements = new Target[linkedlist.size()];
        linkedlist.toArray(elements);
    }

    @Override
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit)
        throws Asn1Exception
    {
        int i = 0;
        // For the array [A, B, C], the calls encode C, then B, then A, so the bytes come out as A
        // B C.
        for (int j = elements.length - 1; j >= 0; j--)
        {
            i += elements[j].encode(buffer, true);
        }

        if (explicit)
            i += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, i);
        return i;
    }

    @Override
    public void print(PrintStream out, String varName, int level)
    {
        if (elements != null)
        {
            for (int j = 0; j < elements.length; j++)
            {
                // Each element is printed at the same level under a name such as "x[0]", "x[1]".
                elements[j].print(out, varName + "[" + j + "]", level);
            }
        }
    }
}
