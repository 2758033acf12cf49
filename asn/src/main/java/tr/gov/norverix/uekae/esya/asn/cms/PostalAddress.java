/*
 * Holds a BER SEQUENCE of DirectoryString values as a public array and decodes or encodes it
 * through the asn1j runtime. Both decode and encode reject a count outside 1 to 6, so the size
 * rule holds in both directions.
 */
package tr.gov.norverix.uekae.esya.asn.cms;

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
import java.util.List;

import tr.gov.norverix.uekae.esya.asn.x509.DirectoryString;

public class PostalAddress extends Asn1Type
{
  /**
   * This is null after the no-arg constructor, and getLength or encode then throws
   * NullPointerException until an array is assigned.
   */
  public DirectoryString[] elements;
  private static final String ERROR_MESSAGE = "".intern();


  public PostalAddress()
  {
    elements = null;
  }

  public PostalAddress(int numRecords)
  {
    elements = new DirectoryString[numRecords];
  }

  public PostalAddress(DirectoryString[] a_elements)
  {
    elements = a_elements;
  }

  public int getLength()
  {
    return elements.length;
  }

  public void decode(Asn1BerDecodeBuffer _b, boolean explicit, int implLen)
    throws Asn1Exception, IOException
  {
    // With explicit set, the outer SEQUENCE tag is read here and its length is used; otherwise the
    // caller has already read the tag and passes the content length.
    int len = explicit ? matchTag(_b, Asn1Tag.SEQUENCE) : implLen;
    List _list = new LinkedList();
    Asn1BerDecodeContext _context = new Asn1BerDecodeContext(_b, len);
    while (! _context.expired())
    {
      DirectoryString element = new DirectoryString();
      element.decode(_b, true, 0);
      _list.add(element);
    }
    elements = new DirectoryString[_list.size()];
    _list.toArray(elements);
    // The check runs only after every element has been read, so input with 0 or 7 entries is fully
    // consumed before Asn1ConsVioException reports the count.
    if (elements.length < 1 || elements.length > 6)
    {
      throw new Asn1ConsVioException(ERROR_MESSAGE, elements.length);
    }


  }

  public int encode(Asn1BerEncodeBuffer _b, boolean explicit)
    throws Asn1Exception
  {
    int len = 0;
    try
    {
      if (elements.length < 1 || elements.length > 6)
      {
        throw new Asn1ConsVioException(ERROR_MESSAGE, elements.length);
      };

      // Elements are written last to first and the tag after them, because the buffer fills back
      // to front. For example, elements encoding to 5 and 7 bytes give 12, plus a 2-byte SEQUENCE
      // header when explicit, for 14.
      for (int _i = elements.length - 1; _i >= 0; _i--)
      {
        len += (elements[_i]).encode(_b, true);
      }

      if (explicit)
        len += _b.encodeTagAndLength(Asn1Tag.SEQUENCE, len);
    }
    catch (Asn1Exception _exp)
    {
      throw _exp;
    }
    return len;
  }

  public void print(PrintStream _out, String _varName, int _level)
  {
    if (elements != null) 
      for (int _cnt = 0; _cnt < elements.length; _cnt++)
      {
        elements[_cnt].print(_out, _varName + "" + _cnt + "", _level);
      }
  }
}
