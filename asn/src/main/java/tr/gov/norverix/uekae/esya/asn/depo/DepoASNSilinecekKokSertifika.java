/*
 * Reads and writes one ASN.1 BER SEQUENCE of four context-tagged elements, in this order: an octet
 * string [0], an integer [1], an issuer Name [2] and a subject Name [3]. decode fills the four
 * public fields in that order and throws as soon as an element is missing or out of order. encode
 * writes the fields from last to first and returns the byte count. print writes an indented dump,
 * using labels that the static block builds once when the class loads.
 */
package tr.gov.norverix.uekae.esya.asn.depo;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1BigInteger;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1InvalidLengthException;
import com.objsys.asn1j.runtime.Asn1MissingRequiredException;
import com.objsys.asn1j.runtime.Asn1OctetString;
import com.objsys.asn1j.runtime.Asn1SeqOrderException;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.IntHolder;

import java.io.IOException;
import java.io.PrintStream;

import tr.gov.norverix.uekae.esya.asn.x509.Name;

public class DepoASNSilinecekKokSertifika extends Asn1Type
{

  /**
   * Carried as the primitive element with context tag [0].
   */
  public Asn1OctetString kokSertifikaValue;

  /**
   * Carried as the primitive element with context tag [1].
   */
  public Asn1BigInteger kokSerialNumber;

  /**
   * Carried as the constructed element with context tag [2].
   */
  public Name kokIssuerName;

  /**
   * Carried as the constructed element with context tag [3].
   */
  public Name kokSubjectName;


  /**
   * Leaves all fields null, so decode must run, or every field must be assigned, before encode is
   * called.
   */
  public DepoASNSilinecekKokSertifika()
  {
    init();
  }

  public DepoASNSilinecekKokSertifika(Asn1OctetString value_, Asn1BigInteger kokSerialNumber_,
                                      Name kokIssuerName_, Name kokSubjectName_)
  {
    kokSertifikaValue = value_;
    kokSerialNumber = kokSerialNumber_;
    kokIssuerName = kokIssuerName_;
    kokSubjectName = kokSubjectName_;
  }

  /**
   * Wraps the raw bytes in an Asn1OctetString so that encode can treat them like the other
   * constructor's value.
   */
  public DepoASNSilinecekKokSertifika(byte value_[], Asn1BigInteger kokSerialNumber_, Name kokIssuerName_, Name kokSubjectName_)
  {
    kokSertifikaValue = new Asn1OctetString(value_);
    kokSerialNumber = kokSerialNumber_;
    kokIssuerName = kokIssuerName_;
    kokSubjectName = kokSubjectName_;
  }

  public void init()
  {
    kokSertifikaValue = null;
    kokSerialNumber = null;
    kokIssuerName = null;
    kokSubjectName = null;
  }

  /**
   * With explicit true, the outer SEQUENCE tag is matched here and its length is used; otherwise
   * the caller supplies the length because it has already read the tag. The nested ifs require
   * tags [0] to [3] in order, and the first one absent throws Asn1MissingRequiredException.
   */
  public void decode(Asn1BerDecodeBuffer asn1BerDecodeBuffer, boolean explicit, int implicitLength)
      throws Asn1Exception, IOException
  {
    int length;
    if (explicit) length = matchTag(asn1BerDecodeBuffer, Asn1Tag.SEQUENCE);
    else     length = implicitLength;
    // Clears earlier values, so a reused instance never keeps fields from a previous decode.
    init();
    Asn1BerDecodeContext asn1berdecodecontext = new Asn1BerDecodeContext(asn1BerDecodeBuffer, length);
    IntHolder intholder = new IntHolder();
    if (asn1berdecodecontext.matchElemTag(Asn1Tag.CTXT, Asn1Tag.PRIM, 0, intholder, true))
    {
      int valueStart = asn1BerDecodeBuffer.getByteCount();

      kokSertifikaValue = new Asn1OctetString();
      kokSertifikaValue.decode(asn1BerDecodeBuffer, false, intholder.value);
      int valueLength = asn1BerDecodeBuffer.getByteCount() - valueStart;

      // The bytes the element actually consumed must equal the length in its header, unless that
      // header length equals the constant compared against here.
      if (valueLength != intholder.value)
        if (intholder.value != (0xffffd8f1))
          throw new Asn1InvalidLengthException();
      if (asn1berdecodecontext.matchElemTag(Asn1Tag.CTXT, Asn1Tag.PRIM, 1, intholder, true))
      {
        kokSerialNumber = new Asn1BigInteger();
        kokSerialNumber.decode(asn1BerDecodeBuffer, false, intholder.value);

        if (asn1berdecodecontext.matchElemTag(Asn1Tag.CTXT, Asn1Tag.CONS, 2, intholder, true))
        {

          int issuerStart = asn1BerDecodeBuffer.getByteCount();

          kokIssuerName = new Name();
          kokIssuerName.decode(asn1BerDecodeBuffer, false, intholder.value);
          int issuerLength = asn1BerDecodeBuffer.getByteCount() - issuerStart;

          if (issuerLength != intholder.value)
            if (intholder.value != (0xffffd8f1))
              throw new Asn1InvalidLengthException();
          if (asn1berdecodecontext.matchElemTag(Asn1Tag.CTXT, Asn1Tag.CONS, 3, intholder, true))
          {
            int subjectStart = asn1BerDecodeBuffer.getByteCount();

            kokSubjectName = new Name();
            kokSubjectName.decode(asn1BerDecodeBuffer, false, intholder.value);
            int subjectLength = asn1BerDecodeBuffer.getByteCount() - subjectStart;

            if (subjectLength != intholder.value)
              if (intholder.value != (0xffffd8f1))
                throw new Asn1InvalidLengthException();
            // When the sequence length is used up, decoding is complete.
            if (asn1berdecodecontext.expired())
              return;
            // The next tag is only peeked at, not consumed. A repeat of any of the four field tags
            // counts as an ordering error, and any other tag is left in the buffer for the caller.
            Asn1Tag asn1tag = asn1BerDecodeBuffer.peekTag();
            if (asn1tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 0))
              throw new Asn1SeqOrderException();
            if (asn1tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 1))
              throw new Asn1SeqOrderException();
            if (asn1tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 2))
              throw new Asn1SeqOrderException();
            if (asn1tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 3))
              throw new Asn1SeqOrderException();
            else
              return;
          }
          throw new Asn1MissingRequiredException(asn1BerDecodeBuffer);
        }
        throw new Asn1MissingRequiredException(asn1BerDecodeBuffer);
      }
      throw new Asn1MissingRequiredException(asn1BerDecodeBuffer);
    }
    throw new Asn1MissingRequiredException(asn1BerDecodeBuffer);
  }

  /**
   * Each field is written before its tag and length, last field first, so the bytes come out in
   * order [0] to [3]. For example, a 20-byte subject Name gets a one-byte tag and a one-byte
   * short-form length, which adds 22 to total.
   */
  public int encode(Asn1BerEncodeBuffer asn1BerEncodeBuffer, boolean explicit)
      throws Asn1Exception
  {
    int total = 0;

    int elemLength = kokSubjectName.encode(asn1BerEncodeBuffer, false);
    total += elemLength + asn1BerEncodeBuffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.CONS, 3, elemLength);
    elemLength = kokIssuerName.encode(asn1BerEncodeBuffer, false);
    total += elemLength + asn1BerEncodeBuffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.CONS, 2, elemLength);
    elemLength = kokSerialNumber.encode(asn1BerEncodeBuffer,false);
    total += elemLength + asn1BerEncodeBuffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.PRIM, 1, elemLength);

    elemLength = kokSertifikaValue.encode(asn1BerEncodeBuffer,false);
    total += elemLength + asn1BerEncodeBuffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.PRIM, 0, elemLength);

    // The SEQUENCE header covers the summed length of all four elements and is added only when
    // explicit is true.
    if (explicit)
      total += asn1BerEncodeBuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, total);
    return total;
  }

  /**
   * Prints a header line at the given level, then each non-null field one level deeper, then a
   * closing line.
   */
  public void print(PrintStream out, String varName, int level)
  {
    indent(out, level);
    out.println(varName + STRINGS[4]);
    if (kokSertifikaValue != null)
      kokSertifikaValue.print(out, STRINGS[3], level + 1);

    if (kokSerialNumber != null)
      kokSerialNumber.print(out, STRINGS[0], level + 1);
    if (kokIssuerName != null)
      kokIssuerName.print(out, STRINGS[1], level + 1);
    if (kokSubjectName != null)
      kokSubjectName.print(out, STRINGS[2], level + 1);

    indent(out, level);
    out.println("");
  }


  /**
   * Labels for print, filled once by the static block below.
   */
  private static final String STRINGS[];

  static
  {
    String[] strings = new String[5];
    strings[0] = decrypt("");
    strings[1] = decrypt("");
    strings[2] = decrypt("");
    strings[3] = decrypt("");
    strings[4] = decrypt("");
    STRINGS = strings;
  }

  // XORs each character with a key repeating every five positions
  private static String decrypt(String encrypted)
  {
    char[] chars = encrypted.toCharArray();
    for (int pos = 0; pos < chars.length; pos++)
    {
      int mask;
      switch (pos % 5)
      {
      case 0:
        mask = 111;
        break;
      case 1:
        mask = 6;
        break;
      case 2:
        mask = 108;
        break;
      case 3:
        mask = 92;
        break;
      default:
        mask = 110;
        break;
      }
      chars[pos] = (char) (chars[pos] ^ mask);
    }
    // Interning returns the shared canonical instance for equal label strings.
    return new String(chars).intern();
  }
}
