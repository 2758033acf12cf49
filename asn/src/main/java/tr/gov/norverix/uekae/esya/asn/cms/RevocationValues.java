/*
 * Represents a BER SEQUENCE of three optional fields, each wrapped in a constructed context tag
 * [0], [1] or [2]. decode resets all fields, then tries each tag in order, decoding the inner
 * value with its own tag and checking its length. Fields absent from the input stay null. encode
 * writes only the non-null fields, in reverse so they come out as [0], [1], [2], and print walks
 * the ones present.
 */
package tr.gov.norverix.uekae.esya.asn.cms;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1InvalidLengthException;
import com.objsys.asn1j.runtime.Asn1SeqOrderException;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.IntHolder;

import java.io.IOException;
import java.io.PrintStream;

public class RevocationValues extends Asn1Type
{

  public _SeqOfCertificateList crlVals;	// 0
  public _SeqOfBasicOCSPResponse ocspVals;	// 1
  public OtherRevVals otherRevVals;	// 2

  private static final String[] NAMES =
   {"", "", "", ""}
  ;

  public RevocationValues()
  {
    init();
  }

  public RevocationValues(_SeqOfCertificateList a_crlVals,
                          _SeqOfBasicOCSPResponse a_ocspVals,
                          OtherRevVals a_otherRevVals)
  {
    crlVals = a_crlVals;
    ocspVals = a_ocspVals;
    otherRevVals = a_otherRevVals;
  }

  /**
   * This runs at the start of decode so that a reused object keeps no fields from an earlier
   * value.
   */
  public void init()
  {
    crlVals = null;
    ocspVals = null;
    otherRevVals = null;
  }

  public void decode(Asn1BerDecodeBuffer _b, boolean explicit, int implLen)
    throws Asn1Exception, IOException
  {
    int len = explicit ? matchTag(_b, Asn1Tag.SEQUENCE) : implLen;
    init();
    Asn1BerDecodeContext _containerContext = new Asn1BerDecodeContext(_b,  len);
    IntHolder ret = new IntHolder();
    // When the [0] tag comes next, matchElemTag consumes it and stores its content length in
    // ret.value, which is then passed to the inner decode.
    if (_containerContext.matchElemTag(Asn1Tag.CTXT,
      Asn1Tag.CONS, 0, ret, true))
    {
      int _startOffset = _b.getByteCount();
      crlVals = new _SeqOfCertificateList();
      crlVals.decode(_b, true, ret.value);
      // The bytes read must equal the tag's length. For example, a [0] of length 40 whose list
      // decodes in 38 bytes throws Asn1InvalidLengthException, while a length of -9999 skips the
      // check.
      int _bytesDecoded = _b.getByteCount() - _startOffset;
      if (_bytesDecoded != ret.value)
      {
        if (ret.value != -9999) throw new Asn1InvalidLengthException();
      }
    }
    if (_containerContext.matchElemTag(Asn1Tag.CTXT,
      Asn1Tag.CONS, 1, ret, true))
    {
      int _startOffset = _b.getByteCount();
      ocspVals = new _SeqOfBasicOCSPResponse();
      ocspVals.decode(_b, true, ret.value);
      int _bytesDecoded = _b.getByteCount() - _startOffset;
      if (_bytesDecoded != ret.value)
      {
        if (ret.value != -9999) throw new Asn1InvalidLengthException();
      }
    }
    if (_containerContext.matchElemTag(Asn1Tag.CTXT,
      Asn1Tag.CONS, 2, ret, true))
    {
      int _startOffset = _b.getByteCount();
      otherRevVals = new OtherRevVals();
      otherRevVals.decode(_b, true, ret.value);
      int _bytesDecoded = _b.getByteCount() - _startOffset;
      if (_bytesDecoded != ret.value)
      {
        if (ret.value != -9999) throw new Asn1InvalidLengthException();
      }
    }
    // Left-over data starting with [0], [1] or [2] means a field came after a later one. With [1]
    // followed by [0], the [1] is decoded, [2] does not match, and the peeked [0] then raises
    // Asn1SeqOrderException.
    if (! _containerContext.expired())
    {
      Asn1Tag _tag = _b.peekTag();
      if (_tag.equals(Asn1Tag.CTXT,
        Asn1Tag.CONS, 0) ||
        _tag.equals(Asn1Tag.CTXT,
        Asn1Tag.CONS, 1) ||
        _tag.equals(Asn1Tag.CTXT,
        Asn1Tag.CONS, 2))
        throw new Asn1SeqOrderException();

    }
  }

  public int encode(Asn1BerEncodeBuffer _b, boolean explicit)
    throws Asn1Exception
  {
  int len = 0;
    if (otherRevVals != null)
    {
      int _dataLen = otherRevVals.encode(_b, true);
      // The inner value writes its own header, and the context tag then wraps that full length.
      // Each field thus costs its own encoding plus the [n] tag and length bytes.
      len += _dataLen + _b.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.CONS, 2, _dataLen);
    }

    if (ocspVals != null)
    {
      int _dataLen = ocspVals.encode(_b, true);
      len += _dataLen + _b.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.CONS, 1, _dataLen);
    }

    if (crlVals != null)
    {
      int _dataLen = crlVals.encode(_b, true);
      len += _dataLen + _b.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.CONS, 0, _dataLen);
    }

    // The outer SEQUENCE header covers the sum of all present fields and is written only when
    // explicit is set.
    if (explicit)
        len += _b.encodeTagAndLength(Asn1Tag.SEQUENCE, len);
    return len;
  }

  public void print(PrintStream _out, String _varName, int _level)
  {
    indent(_out, _level);
    _out.println(_varName + NAMES[1]);
    if (crlVals != null)
      crlVals.print(_out, NAMES[2], _level + 1);
    if (ocspVals != null)
      ocspVals.print(_out, NAMES[3], _level + 1);
    if (otherRevVals != null)
      otherRevVals.print(_out, NAMES[0], _level + 1);
    indent(_out, _level);
    _out.println(""); 
  }
}
