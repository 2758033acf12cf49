/*
 * Encodes and decodes a BER SEQUENCE OF CertReqMsg that must hold at least one element, stored in
 * the public elements array. decode reads elements until its length context runs out, collecting
 * them in a list and then copying it into an array. encode writes the elements last to first into
 * a buffer that fills backward, then prefixes the SEQUENCE header. Both methods reject an empty
 * array, and all three methods copy CertId.loopFlag at their start.
 */
package tr.gov.norverix.uekae.esya.asn.crmf;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1ConsVioException;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedList;

public class CertReqMessages extends Asn1Type
{
  private static final String elementsName;
  @Override
  public int getLength()
  {
    // Returns the element count, so elements must be non-null, which the no-argument constructor
    // does not ensure.
    return this.elements.length;
  }

  public CertReqMsg[] elements;

  public CertReqMessages()
  {
    this.elements = null;
  }

  public CertReqMessages(int n)
  {
    // Creates n null slots, and every slot must be filled before encode.
    this.elements = new CertReqMsg[n];
  }

  public CertReqMessages(CertReqMsg[] elements_) {
    this.elements = elements_;
  }

  @Override
  public void decode(Asn1BerDecodeBuffer _aBuf, boolean _explicit, int _expectedLen)
    throws Asn1Exception, IOException
  {
    int savLoopFlag = CertId.loopFlag;
    int len = _explicit ? matchTag(_aBuf, Asn1Tag.SEQUENCE) : _expectedLen;

    LinkedList tmpLinkedList = new LinkedList();

    Asn1BerDecodeContext _bCtx = new Asn1BerDecodeContext(_aBuf, len);
    // Each element is decoded explicitly and reads its own tag and length, so this stays 0.
    int elmlen = 0;

    for(;;) {
      // The loop ends once the enclosing length is consumed; empty content yields zero elements,
      // which is then rejected below.
      if (_bCtx.expired()) break;
      CertReqMsg element = new CertReqMsg();
      element.decode(_aBuf, true, elmlen);

      tmpLinkedList.add(element);

      if (savLoopFlag != 0) break;
    }
    this.elements = new CertReqMsg[tmpLinkedList.size()];
    tmpLinkedList.toArray(this.elements);
    if (this.elements.length < 1) {
      throw new Asn1ConsVioException(elementsName, this.elements.length);
    }
  }

  @Override
  public int encode(Asn1BerEncodeBuffer _aBuf, boolean _explicit)
    throws Asn1Exception
  {
    int savLoopFlag = CertId.loopFlag;
    int totalLen = 0;
    // The same size check as decode, so an empty array can never be written.
    if (this.elements.length < 1) {
      throw new Asn1ConsVioException(elementsName, this.elements.length);
    }
    // Reverse order is needed because the buffer grows backward; writing elements[n-1] first
    // leaves elements[0] first in the output.
    for (int i = this.elements.length - 1; i >= 0; i--) {
      totalLen += this.elements[i].encode(_aBuf, true);

      if (savLoopFlag != 0) break;
    }

    if (_explicit) {
      totalLen += _aBuf.encodeTagAndLength(Asn1Tag.SEQUENCE, totalLen);
    }

    return totalLen;
  }

  @Override
  public void print(PrintStream _aOut, String _varName, int _level)
  {
    int savLoopFlag = CertId.loopFlag;

    // A null array prints nothing; each element gets a label built from the variable name and its
    // index.
    if (this.elements != null)
      for (int i = 0; i < this.elements.length; i++) {
        String elementLabel = _varName + "" + i + "";

        this.elements[i].print(_aOut, elementLabel, _level);

        if (savLoopFlag != 0) break;
      }
  }

  static
  {
    // the element name is stored XOR-masked with a repeating five-value key
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 56;
        break;
      case 1:
        key = 123;
        break;
      case 2:
        key = 76;
        break;
      case 3:
        key = 23;
        break;
      default:
        key = 69;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }

    elementsName = new String(chars).intern();
  }
}
