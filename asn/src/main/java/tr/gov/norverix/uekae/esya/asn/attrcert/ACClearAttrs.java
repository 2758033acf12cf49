/*
 * Holds the acIssuer, acSerial and attrs elements of an ASN.1 SEQUENCE and converts them to and
 * from BER with the asn1j runtime. decode reads the three in fixed order, each required, and then
 * rejects a repeated INTEGER or SEQUENCE. encode writes them back in that order, with a SEQUENCE
 * header when explicit. print dumps them as an indented tree, using labels that the static block
 * builds once through unmask.
 */
package tr.gov.norverix.uekae.esya.asn.attrcert;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Integer;
import com.objsys.asn1j.runtime.Asn1MissingRequiredException;
import com.objsys.asn1j.runtime.Asn1SeqOrderException;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.IntHolder;

import java.io.IOException;
import java.io.PrintStream;

import tr.gov.norverix.uekae.esya.asn.x509.GeneralName;

public class ACClearAttrs extends Asn1Type {

  public GeneralName acIssuer;
  public Asn1Integer acSerial;
  public _SeqOfAttribute attrs;


  public ACClearAttrs () {
    super();
    init();
  }

  public ACClearAttrs (GeneralName acIssuer, Asn1Integer acSerial, _SeqOfAttribute attrs) {
    this.acIssuer = acIssuer;
    this.acSerial = acSerial;
    this.attrs = attrs;
  }

  public ACClearAttrs (GeneralName acIssuer, long acSerial, _SeqOfAttribute attrs) {
    this.acIssuer = acIssuer;
    this.acSerial = new Asn1Integer (acSerial);
    this.attrs = attrs;
  }

  /**
   * Clears all three fields; decode calls this first so a reused object keeps nothing from an
   * earlier decode.
   */
  public void init () {
    this.acIssuer = null;
    this.acSerial = null;
    this.attrs = null;
  }

  public void decode
        (Asn1BerDecodeBuffer _b, boolean _explicit, int _len)
        throws Asn1Exception, IOException
  {
    Asn1Tag _tag;
    Asn1BerDecodeContext _d;

    if (_explicit) {
      // With explicit tagging the outer SEQUENCE tag is read here and its length replaces _len;
      // otherwise the caller has already read the tag.
      _len = _b.matchTag (Asn1Tag.SEQUENCE);
    }

    init();
    // The context tracks how much of _len remains, so expired() reports when the SEQUENCE contents
    // are used up.
    _d = new Asn1BerDecodeContext (_b, _len);
    IntHolder _ih = new IntHolder ();

    // acIssuer is a GeneralName CHOICE, identified by one of its context tags
    if (_d.expired()) {
      throw new Asn1MissingRequiredException (_b);
    }
    // peekTag does not consume the tag, so GeneralName.decode reads it itself.
    _tag = _b.peekTag();
    if ((_tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 0)) ||
        (_tag.equals (Asn1Tag.CTXT, Asn1Tag.PRIM, 1)) ||
        (_tag.equals (Asn1Tag.CTXT, Asn1Tag.PRIM, 2)) ||
        (_tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 3)) ||
        (_tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 4)) ||
        (_tag.equals (Asn1Tag.CTXT, Asn1Tag.CONS, 5)) ||
        (_tag.equals (Asn1Tag.CTXT, Asn1Tag.PRIM, 6)) ||
        (_tag.equals (Asn1Tag.CTXT, Asn1Tag.PRIM, 7)) ||
        (_tag.equals (Asn1Tag.CTXT, Asn1Tag.PRIM, 8))) {
      acIssuer = new GeneralName();
      acIssuer.decode (_b, true, _ih.value);
    }
    else {
      throw new Asn1MissingRequiredException (_b);
    }

    // On a match, matchElemTag consumes the INTEGER tag and stores its content length in _ih for
    // the decode call.
    if (_d.matchElemTag (Asn1Tag.UNIV, Asn1Tag.PRIM, 2, _ih, false)) {
      acSerial = new Asn1Integer();
      acSerial.decode (_b, true, _ih.value);
    }
    else {
      throw new Asn1MissingRequiredException (_b);
    }

    if (_d.matchElemTag (Asn1Tag.UNIV, Asn1Tag.CONS, 16, _ih, false)) {
      attrs = new _SeqOfAttribute();
      attrs.decode (_b, true, _ih.value);
    }
    else {
      throw new Asn1MissingRequiredException (_b);
    }

    // Only a second INTEGER or SEQUENCE after attrs is flagged as out of order; other leftover
    // elements are not checked here.
    if (!_d.expired())
    {
      _tag = _b.peekTag();
      if (_tag.equals (Asn1Tag.UNIV, Asn1Tag.PRIM, 2)) {
        // Should have already been decoded!
        throw new Asn1SeqOrderException ();
      }
      if (_tag.equals (Asn1Tag.UNIV, Asn1Tag.CONS, 16)) {
        // Should have already been decoded!
        throw new Asn1SeqOrderException ();
      }
    }
  }

  public int encode (Asn1BerEncodeBuffer _b, boolean _explicit)
        throws Asn1Exception
  {
    int _enclen = 0;

    // Fields go last to first because the buffer fills backwards, so the output reads acIssuer,
    // acSerial, attrs; all three must be non-null or this throws NullPointerException.
    _enclen += attrs.encode (_b, true);
    _enclen += acSerial.encode (_b, true);
    _enclen += acIssuer.encode (_b, true);

    if (_explicit) {
      // The header length is the sum of the element lengths, e.g. 5 + 3 + 20 gives 28.
      _enclen += _b.encodeTagAndLength (Asn1Tag.SEQUENCE, _enclen);
    }

    return _enclen;
  }

  public void print (PrintStream _ps, String varName, int _level)
  {
    indent (_ps, _level);
    _ps.println (varName + STRINGS[1]);
    if (acIssuer != null)
      acIssuer.print (_ps, STRINGS[3], _level + 1);
    if (acSerial != null)
      acSerial.print (_ps, STRINGS[0], _level + 1);
    if (attrs != null)
      attrs.print (_ps, STRINGS[2], _level + 1);
    indent (_ps, _level); _ps.println ("");
  }

  // Repeating XOR mask applied to the encoded strings below
  private static final int[] MASK = {84, 121, 49, 45, 58};

  private static final String[] STRINGS;

  static {
    String[] s=new String[4];
    s[0]=unmask("");
    s[1]=unmask("");
    s[2]=unmask("");
    s[3]=unmask("");
    STRINGS=s;
  }

  private static String unmask (String str) {
    char[] c=str.toCharArray();
    for (int i=0; i<c.length; i++) {
      // Each char is XORed with MASK[i % 5], so the mask restarts every five characters.
      c[i]=(char)(c[i]^MASK[i % 5]);
    }
    return new String(c).intern();
  }

}
