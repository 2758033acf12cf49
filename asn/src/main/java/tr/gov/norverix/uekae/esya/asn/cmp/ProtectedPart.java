/*
 * Reads and writes an ASN.1 SEQUENCE of a PKIHeader followed by a PKIBody through the BER runtime
 * buffers. decode checks the outer tag when asked, clears both fields, and decodes the header. It
 * then peeks the next tag to confirm a constructed context tag from [0] to [27] before handing off
 * to PKIBody, and finally rejects a stray SEQUENCE left in the content. encode writes the parts in
 * reverse into the backward-growing buffer and can wrap them in a SEQUENCE tag and length, while
 * print dumps the fields one indent level deeper than the parent.
 */
package tr.gov.norverix.uekae.esya.asn.cmp;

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

public class ProtectedPart extends Asn1Type
{
	public PKIHeader header;
	public PKIBody body;

	public ProtectedPart ()
	{
		init ();
	}

	/**
	 * Stores the given references as they are, without calling init; encode dereferences both, so
	 * they must be non-null before encoding.
	 */
	public ProtectedPart (PKIHeader newHeader, PKIBody newBody)
	{
		header = newHeader;
		body = newBody;
	}

	public void init ()
	{
		header = null;
		body = null;
	}

	public void decode (Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLen)
	 throws com.objsys.asn1j.runtime.Asn1Exception, java.io.IOException
	{
		Asn1Tag asn1Tag;
		int len;
		IntHolder holder = new IntHolder ();

		try
		{
			// With explicit set, matchTag consumes the outer SEQUENCE tag and length and returns
			// the content length; otherwise the caller has already read the tag and passes the
			// length in.
			len = (explicit) ? matchTag (buffer, Asn1Tag.SEQUENCE) : implicitLen;
		}
		catch (Asn1Exception ex)
		{
			throw ex;
		}

		// Clearing first means a decode that throws part way leaves null or freshly decoded
		// fields, never values from an earlier decode.
		init ();
		// The context bounds element reads to len bytes, so expired reports when this SEQUENCE's
		// content is used up.
		Asn1BerDecodeContext context = new Asn1BerDecodeContext (buffer, len);

		try
		{
			// The header must come first as a universal constructed tag 16, a SEQUENCE; anything
			// else is reported as a missing required element.
			if (context.matchElemTag (Asn1Tag.UNIV, Asn1Tag.CONS, 16, holder, false))
			{
				try
				{
					header = new PKIHeader ();
					header.decode (buffer, true, holder.value);
				}
				catch (Asn1Exception ex)
				{
					throw ex;
				}
			}
			else
				throw new Asn1MissingRequiredException (buffer);
		}
		catch (Asn1Exception ex)
		{
			throw ex;
		}

		// the body is a CHOICE; any of the context tags [0]..[27] is accepted
		try
		{
			// Content ending right after the header means the required body is absent.
			if (context.expired ())
			{
				throw new Asn1MissingRequiredException (buffer);
			}
			// peekTag does not consume the tag, so PKIBody.decode still reads it itself.
			asn1Tag = buffer.peekTag ();
			if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 0))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 1))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 2))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 3))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 4))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 5))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 6))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 7))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 8))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 9))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 10))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 11))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 12))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 13))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 14))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 15))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 16))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 17))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 18))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 19))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 20))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 21))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 22))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 23))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 24))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 25))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 26))
			{
			}
			else if (asn1Tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 27))
			{
			}
			else
				throw new Asn1MissingRequiredException (buffer);
		}
		catch (Asn1Exception ex)
		{
			throw ex;
		}
		try
		{
			body = new PKIBody ();
			body.decode (buffer, true, holder.value);
		}
		catch (Asn1Exception ex)
		{
			throw ex;
		}

		try
		{
			// Content ending after the body is the normal exit; a further SEQUENCE tag raises an
			// order error, while any other trailing tag is left unread.
			if (context.expired ())
			{
				return;
			}
			asn1Tag = buffer.peekTag ();
			if (asn1Tag.equals (Asn1Tag.UNIV, Asn1Tag.CONS, 16))
			{
				throw new Asn1SeqOrderException ();
			}
		}
		catch (Asn1Exception ex)
		{
			throw ex;
		}
	}

	public int encode (Asn1BerEncodeBuffer buffer, boolean explicit)
	 throws com.objsys.asn1j.runtime.Asn1Exception
	{
		int len = 0;

		// BER encoding runs backwards, so the last element is written first
		len += body.encode (buffer, true);
		len += header.encode (buffer, true);

		if (explicit)
		{
			len += buffer.encodeTagAndLength (Asn1Tag.SEQUENCE, len);
		}
		return len;
	}

   private static final String LABELS[] =
   {
     String.valueOf (""),
     String.valueOf (""),
     String.valueOf (""),
   };

	public void print (java.io.PrintStream _out, String _varName, int _level)
	{
		// Prints the name line, then each non-null field, header before body as in the encoding,
		// one level deeper.
		indent (_out, _level);  _out.println (_varName + LABELS[1]);

		if (header != null)
		{
			header.print (_out, LABELS[2], _level + 1);
		}

		if (body != null)
		{
			body.print (_out, LABELS[0], _level + 1);
		}
		indent (_out, _level);  _out.println ("");
	}

}
