/*
 * Encodes and decodes, in BER, an ASN.1 SEQUENCE of an issuer GeneralName followed by an INTEGER
 * serial number, and prints it as an indented tree. decode checks each component's tag in order,
 * fills the two public fields and rejects a trailing extra INTEGER, while encode writes the fields
 * back as a SEQUENCE. The static loopFlag is public and is also read by CertReqMessages, so one
 * value affects both classes.
 */
package tr.gov.norverix.uekae.esya.asn.crmf;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1BigInteger;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1MissingRequiredException;
import com.objsys.asn1j.runtime.Asn1SeqOrderException;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.IntHolder;

import java.io.IOException;
import java.io.PrintStream;

import tr.gov.norverix.uekae.esya.asn.x509.GeneralName;

public class CertId extends Asn1Type
{
  public static int loopFlag;
  private static final String[] labels;
  public GeneralName issuer;
  public Asn1BigInteger serialNumber;

  static
  {
    // labels are stored XOR-masked with a repeating five-value key
    String[] masked = { "", "", "" };
    String[] plain = new String[masked.length];
    for (int n = 0; n < masked.length; n++) {
      char[] chars = masked[n].toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int key;
        switch (i % 5) {
        case 0:
          key = 77;
          break;
        case 1:
          key = 63;
          break;
        case 2:
          key = 85;
          break;
        case 3:
          key = 121;
          break;
        default:
          key = 33;
          break;
        }
        chars[i] = (char) (chars[i] ^ key);
      }
      // The key switches every character, so a label of any length is unmasked in one pass;
      // interning shares the resulting instances.
      plain[n] = new String(chars).intern();
    }
    labels = plain;
  }

  /**
   * Leaves both fields null, so they must be assigned (or filled by decode) before encode is
   * called.
   */
  public CertId()
  {
    init();
  }

  public CertId(GeneralName issuer_, Asn1BigInteger serialNumber_)
  {
    this.issuer = issuer_;
    this.serialNumber = serialNumber_;
  }

  public void init() {
    this.issuer = null;
    this.serialNumber = null;
  }

  @Override
  public void decode(Asn1BerDecodeBuffer _aBuf, boolean _explicit, int _expectedLen)
    throws Asn1Exception, IOException
  {
    // The flag is copied once, so every check in this call sees the same value even if another
    // thread changes the static field.
    int savLoopFlag = loopFlag;
    int len = _explicit ? matchTag(_aBuf, Asn1Tag.SEQUENCE) : _expectedLen;

    // Clears both fields first, so a failed decode never leaves values from an earlier decode on
    // this object.
    init();

    Asn1BerDecodeContext _bCtx = new Asn1BerDecodeContext(_aBuf, len);
    IntHolder lenHolder = new IntHolder();

    // An empty body cannot hold the required issuer, so it is rejected before any tag is peeked.
    if (_bCtx.expired()) {
      throw new Asn1MissingRequiredException(_aBuf);
    }

    // issuer is a GeneralName CHOICE, so any of its context tags [0]..[8] may appear here
    Asn1Tag tmpTag = _aBuf.peekTag();
    if (tmpTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 0)
        || tmpTag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 1)
        || tmpTag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 2)
        || tmpTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 3)
        || tmpTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 4)
        || tmpTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 5)
        || tmpTag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 6)
        || tmpTag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 7)
        || tmpTag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 8))
    {
      this.issuer = new GeneralName();
      // Decoded explicitly, so GeneralName reads its own tag and length; lenHolder has not been
      // filled yet and only supplies 0.
      this.issuer.decode(_aBuf, true, lenHolder.value);
      if (savLoopFlag != 0) {
        throw new Asn1MissingRequiredException(_aBuf);
      }
    }
    else {
      throw new Asn1MissingRequiredException(_aBuf);
    }

    // Accepts only a universal primitive tag 2 (INTEGER) as the second component; any other tag,
    // or the end of the body, means the required serialNumber is absent.
    if (_bCtx.matchElemTag(Asn1Tag.UNIV, Asn1Tag.PRIM, 2, lenHolder, false)) {
      this.serialNumber = new Asn1BigInteger();
      this.serialNumber.decode(_aBuf, true, lenHolder.value);
      if (savLoopFlag != 0) {
        throw new Asn1MissingRequiredException(_aBuf);
      }
    }
    else {
      throw new Asn1MissingRequiredException(_aBuf);
    }
    // If bytes remain and the next element is another INTEGER, the input has a component out of
    // sequence, and the result is a sequence-order error rather than silent success.
    if (!_bCtx.expired()) {
      tmpTag = _aBuf.peekTag();
      if (tmpTag.equals(Asn1Tag.UNIV, Asn1Tag.PRIM, 2)) {
        throw new Asn1SeqOrderException();
      }
    }
  }

  @Override
  public int encode(Asn1BerEncodeBuffer _aBuf, boolean _explicit)
    throws Asn1Exception
  {
    int totalLen = 0;

    // The BER encode buffer fills from its end toward its start, so the last component is written
    // first; serialNumber then issuer yields issuer before serialNumber in the output. Both fields
    // must be non-null here.
    totalLen += this.serialNumber.encode(_aBuf, true);

    totalLen += this.issuer.encode(_aBuf, true);

    // totalLen so far is the content length only, and the SEQUENCE header is prefixed around it;
    // the returned value includes that header.
    if (_explicit) {
      totalLen += _aBuf.encodeTagAndLength(Asn1Tag.SEQUENCE, totalLen);
    }

    return totalLen;
  }

  @Override
  public void print(PrintStream _aOut, String _varName, int _level)
  {
    indent(_aOut, _level);
    _aOut.println(_varName + labels[1]);

    // Null components are skipped, so an object that is only partly filled still prints.
    if (this.issuer != null)
      this.issuer.print(_aOut, labels[2], _level + 1);
    if (this.serialNumber != null)
      this.serialNumber.print(_aOut, labels[0], _level + 1);
    indent(_aOut, _level);
    _aOut.println("");
  }
}
