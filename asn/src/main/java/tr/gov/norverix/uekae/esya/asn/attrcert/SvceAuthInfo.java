/*
 * Holds an ASN.1 SEQUENCE of two GeneralName values and an optional OCTET STRING, and converts it
 * to and from BER with the asn1j runtime. decode fills the public fields from a buffer in field
 * order. encode writes them back to an encode buffer in reverse order. print dumps whichever
 * fields are set as an indented tree. The public fields are the only state: decode resets them
 * first, and encode and print read them directly.
 */
package tr.gov.norverix.uekae.esya.asn.attrcert;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1MissingRequiredException;
import com.objsys.asn1j.runtime.Asn1OctetString;
import com.objsys.asn1j.runtime.Asn1SeqOrderException;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.IntHolder;

import java.io.IOException;
import java.io.PrintStream;

import tr.gov.norverix.uekae.esya.asn.x509.GeneralName;

public class SvceAuthInfo extends Asn1Type {

   /**
    * Required, as is ident: decode throws if either is absent, and encode dereferences both, so
    * they must be non-null before encoding.
    */
   public GeneralName service;
   public GeneralName ident;
   /**
    * Optional, and left null when absent; encode then omits it from the sequence.
    */
   public Asn1OctetString authInfo;

   public SvceAuthInfo() {
      init();
   }
   
   public SvceAuthInfo(GeneralName service_, GeneralName ident_, Asn1OctetString authInfo_) {
      this.service = service_;
      this.ident = ident_;
      this.authInfo = authInfo_;
   }
   
   /**
    * Leaves authInfo null, so an encoding from this object has only two components.
    */
   public SvceAuthInfo(GeneralName service_, GeneralName ident_) {
	      this.service = service_;
	      this.ident = ident_;	      
	}
   
   public SvceAuthInfo(GeneralName service_, GeneralName ident_, byte[] authInfo_) {
	      this.service = service_;
	      this.ident = ident_;
	      this.authInfo = new Asn1OctetString(authInfo_);
	}
   
   public void init() {
      this.service = null;
      this.ident = null;
      this.authInfo = null;
   }

   /**
    * With explicit false the caller has already consumed the SEQUENCE tag and passes its content
    * length as implicitLength.
    */
   public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
      int seqLength;
      Asn1BerDecodeContext subContext = null;
      IntHolder lenHolder = new IntHolder();
      Asn1Tag tag;

      if (explicit) {
         seqLength = matchTag(buffer, Asn1Tag.SEQUENCE);
      } else {
         seqLength = implicitLength;
      }

      // Clears the fields so that a reused instance keeps no values from an earlier decode when
      // the optional authInfo is missing.
      init();

      // Limits the element checks below to the seqLength bytes of this sequence, so expired()
      // means its content is used up.
      subContext = new Asn1BerDecodeContext(buffer, seqLength);

      if (subContext.expired()) {
         throw new Asn1MissingRequiredException(buffer); 
      }

      tag = buffer.peekTag();
      // Accepts only the nine context-specific tags [0] to [8] as a GeneralName, constructed for
      // 0, 3, 4 and 5 and primitive for the others; any other tag means the required service is
      // missing.
      if (tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 0) ||
          tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 1) ||
          tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 2) ||
          tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 3) ||
          tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 4) ||
          tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 5) ||
          tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 6) || 
          tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 7) ||
          tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 8)) {
         this.service = new GeneralName();
         this.service.decode(buffer, true, lenHolder.value);
      } else {
         throw new Asn1MissingRequiredException(buffer); 
      }

      if (subContext.expired()) {
         throw new Asn1MissingRequiredException(buffer); 
      }

      tag = buffer.peekTag();
      if (tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 0) ||
          tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 1) ||
          tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 2) ||
          tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 3) ||
          tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 4) ||
          tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 5) ||
          tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 6) || 
          tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 7) ||
          tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 8)) {
         this.ident = new GeneralName();
         this.ident.decode(buffer, true, lenHolder.value);
      } else {
         throw new Asn1MissingRequiredException(buffer); 
      }

      // Consumes a universal OCTET STRING tag only if it is next; otherwise authInfo stays null.
      if (subContext.matchElemTag(Asn1Tag.UNIV, Asn1Tag.PRIM, 4, lenHolder, false)) {
         this.authInfo = new Asn1OctetString();
         this.authInfo.decode(buffer, true, lenHolder.value);
      }

      // A second OCTET STRING left inside the sequence is rejected as an ordering error rather
      // than ignored.
      if (!subContext.expired()) {
         tag = buffer.peekTag();
         if (tag.equals(Asn1Tag.UNIV, Asn1Tag.PRIM, 4)) {
            throw new Asn1SeqOrderException();
         }
      }
   }

   public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
      int seqLength = 0;

      // The encode buffer is filled from its end, so the last component is written first. Example:
      // authInfo 10 bytes, ident 6, service 8 gives 24, and the explicit tag and one-byte length
      // add 2, returning 26.
      if(this.authInfo != null) {
         seqLength += this.authInfo.encode(buffer, true);
      }

      seqLength += this.ident.encode(buffer, true);
      seqLength += this.service.encode(buffer, true);

      if (explicit) {
         seqLength += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, seqLength);
      }
      return seqLength;
   }

   /**
    * Children are printed one level deeper, and null fields are skipped.
    */
   public void print(PrintStream _out, String _varName, int _level) {
      indent(_out, _level);
      _out.println(_varName + STRINGS[2]);
      if (this.service != null) {
         this.service.print(_out, STRINGS[1], _level + 1);
      }
      if (this.ident != null) {
         this.ident.print(_out, STRINGS[0], _level + 1);
      }
      if (this.authInfo != null) {
         this.authInfo.print(_out, STRINGS[3], _level + 1);
      }
      indent(_out, _level);
      _out.println("");
   }

   private static final String[] STRINGS = new String[] {
      decodeString(""),
      decodeString(""),
      decodeString(""),
      decodeString("")};

   // Reverses the XOR masking applied to the print labels
   private static String decodeString(String encoded) {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int mask;
         // The mask is chosen by position and repeats every five characters; toCharArray gives a
         // fresh array, so the input string is not changed.
         switch (i % 5) {
            case 0:
               mask = 79;
               break;
            case 1:
               mask = 70;
               break;
            case 2:
               mask = 10;
               break;
            case 3:
               mask = 102;
               break;
            default:
               mask = 95;
               break;
         }
         chars[i] = (char) (chars[i] ^ mask);
      }
      return new String(chars).intern();
   }

}
