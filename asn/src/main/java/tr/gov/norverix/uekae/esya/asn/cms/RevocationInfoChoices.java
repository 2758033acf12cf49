/*
 * Decodes and encodes a BER SET OF RevocationInfoChoice held in a public array. Decoding appends
 * elements in input order, and encoding writes them in reverse into the back-to-front buffer, so
 * their order is kept.
 */
package tr.gov.norverix.uekae.esya.asn.cms;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

public class RevocationInfoChoices extends Asn1Type
{
  public RevocationInfoChoice[] elements;


  public RevocationInfoChoices()
  {
    elements = null;
  }

  public RevocationInfoChoices(int numRecords)
  {
    // The array starts filled with nulls, and every slot must be set before encode, which calls
    // encode on each entry.
    elements = new RevocationInfoChoice[numRecords];
  }

  public RevocationInfoChoices(RevocationInfoChoice[] a_elements)
  {
    elements = a_elements;
  }

  public void decode(Asn1BerDecodeBuffer _b, boolean explicit, int implLen)
    throws Asn1Exception, IOException
  {
    int len = explicit ? matchTag(_b, Asn1Tag.SET) : implLen;
    List _list = new LinkedList();
    Asn1BerDecodeContext _context = new Asn1BerDecodeContext(_b, len);
    // Elements are read one after another, each with its own tag, until len bytes are used. No
    // limit on their count is enforced.
    while (! _context.expired())
    {
      RevocationInfoChoice element = new RevocationInfoChoice();
      element.decode(_b, true, 0);
      _list.add(element);
    }
    elements = new RevocationInfoChoice[_list.size()];
    _list.toArray(elements);

    // An end-of-contents tag is consumed only for explicit decoding with a length of -9999.
    if (! explicit || len != -9999) return;
    matchTag(_b, Asn1Tag.EOC);


  }

  public int encode(Asn1BerEncodeBuffer _b, boolean explicit)
    throws Asn1Exception
  {
    int len = 0;
    for (int _i = elements.length - 1; _i >= 0; _i--)
    {
      len += (elements[_i]).encode(_b, true);
    }

    // The SET header is added only when explicit is set, so implicit callers get just the content
    // length to wrap in their own tag.
    if (explicit)
      len += _b.encodeTagAndLength(Asn1Tag.SET, len);
    return len;
  }

  public void print(PrintStream _out, String _varName, int _level)
  {
    if (elements != null) 
      for (int _cnt = 0; _cnt < elements.length; _cnt++)
      {
        elements[_cnt].print(_out, _varName + "[" + _cnt + "]", _level);
      }
  }
}
