/*
 * Holds and converts one subtree entry, with a required GeneralName base, a minimum that defaults
 * to 0 and an optional maximum, to and from BER as a SEQUENCE. decode resets the fields through
 * init, reads base, then the optional context tags [0] and [1], and rejects out-of-order or
 * negative values. encode writes the same fields in reverse order, leaving out a zero minimum and
 * a null maximum. print writes a labelled tree of the fields. The STRINGS table, built once in the
 * static block, supplies the labels for print and the names used in constraint errors.
 */
package tr.gov.norverix.uekae.esya.asn.signaturepolicies;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1ConsVioException;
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

public class GeneralSubtree extends Asn1Type {
      /**
       * Required: decode throws if it is absent, and encode calls base.encode without a null
       * check, so it must be set before encoding.
       */
      public GeneralName base;

      /**
       * Field minimum
       *
       */
      public Asn1Integer minimum;

      /**
       * Field maximum
       *
       */
      public Asn1Integer maximum;

      /**
       * Constructor for the GeneralSubtree object
       */
      public GeneralSubtree() {
        init();
      }

      /**
       * Constructor for the GeneralSubtree object
       */
      public GeneralSubtree(GeneralName base_, Asn1Integer minimum_,
                            Asn1Integer maximum_) {
        base = base_;
        minimum = minimum_;
        maximum = maximum_;
      }

      /**
       * Constructor for the GeneralSubtree object
       */
      public GeneralSubtree(GeneralName base_) {
        // maximum stays null here, so encoding this object writes only base, because minimum is 0.
        base = base_;
        minimum = new Asn1Integer(0);
      }

      /**
       * Constructor for the GeneralSubtree object
       */
      public GeneralSubtree(GeneralName base_, long minimum_, long maximum_) {
        // Negative values are accepted here and are rejected only when encode is called.
        base = base_;
        minimum = new Asn1Integer(minimum_);
        maximum = new Asn1Integer(maximum_);
      }

      /**
       * Sets the ASN.1 defaults. decode calls this first so that an optional field missing from
       * the input does not keep a value from an earlier decode.
       */
      public void init() {
        base = null;
        minimum = new Asn1Integer(0);
        maximum = null;
      }

      @Override
      public void decode
          (Asn1BerDecodeBuffer aBuf, boolean explicit, int elemLength)
          throws Asn1Exception, java.io.IOException {
        Asn1Tag tag;
        IntHolder lenHolder = new IntHolder();

        // match the SEQUENCE tag when explicit
        if (explicit) {
          try {
            // matchTag reads the SEQUENCE tag and length and returns the content length, which
            // replaces the elemLength passed in.
            elemLength = matchTag(aBuf, Asn1Tag.SEQUENCE);
          }
          catch (Asn1Exception ae) {
            throw ae;
          }
        }

        init();
        // The context limits reading to elemLength bytes, so expired() reports when the sequence
        // content is used up.
        Asn1BerDecodeContext lc = new Asn1BerDecodeContext(aBuf, elemLength);

        // An empty SEQUENCE has no base, which is required.
        if (lc.expired()) {
          throw new Asn1MissingRequiredException(aBuf);
        }

        // peekTag does not consume the tag, so GeneralName.decode can read it itself, since it is
        // called with explicit set to true.
        tag = aBuf.peekTag();
        try {
          // base must start with one of the GeneralName choice tags
          if (tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 0)
              || tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 1)
              || tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 2)
              || tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 3)
              || tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 4)
              || tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 5)
              || tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 6)
              || tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 7)
              || tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 8)) {
              try {
                base = new GeneralName();
                base.decode(aBuf, true, lenHolder.value);
              }
              catch (Asn1Exception ae) {
                throw ae;
              }
          }
          else {
            // Any tag outside the nine GeneralName alternatives means base is missing.
            throw new Asn1MissingRequiredException(aBuf);
          }
        }
        catch (Asn1Exception ae) {
          throw ae;
        }

        try {
          // matchElemTag consumes the [0] tag and length only when that tag comes next, and stores
          // the content length in lenHolder. Otherwise minimum keeps the 0 set by init.
          if (lc.matchElemTag(Asn1Tag.CTXT, Asn1Tag.CONS, 0,
              lenHolder, true)) {
            try {
              minimum = new Asn1Integer();
              minimum.decode(aBuf, true, lenHolder.value);
              // Allowed range is 0 and up. For example, a decoded -1 raises a constraint violation
              // that is named by STRINGS[1].
              if (minimum.value < 0) {
                throw new Asn1ConsVioException(STRINGS[1], minimum.value);
              }
            }
            catch (Asn1Exception ae) {
              throw ae;
            }
          }
        }
        catch (Asn1Exception ae) {
          throw ae;
        }

        try {
          // If [1] is absent, maximum stays null, as set by init.
          if (lc.matchElemTag(Asn1Tag.CTXT, Asn1Tag.CONS, 1,
              lenHolder, true)) {
            try {
              maximum = new Asn1Integer();
              maximum.decode(aBuf, true, lenHolder.value);
              if (maximum.value < 0) {
                throw new Asn1ConsVioException(STRINGS[0], maximum.value);
              }
            }
            catch (Asn1Exception ae) {
              throw ae;
            }
          }
        }
        catch (Asn1Exception ae) {
          throw ae;
        }

        try {
          // Catches fields in the wrong order. For example, with input [1] then [0], the [0] match
          // fails, [1] is decoded, and the [0] that is still left triggers Asn1SeqOrderException.
          if (!lc.expired()) {
            tag = aBuf.peekTag();
            if (tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 0)
                || tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 1)) {
              throw new Asn1SeqOrderException();
            }
          }
        }
        catch (Asn1Exception ae) {
          throw ae;
        }

      }

      @Override
      public int encode
          (Asn1BerEncodeBuffer aBuf, boolean explicit)
          throws Asn1Exception {
        // Running total of bytes written, which becomes the SEQUENCE content length.
        int elemLength = 0;
        int dataLength = 0;

        // The buffer is filled back to front, because each content is written before its own tag
        // and length. So fields go in reverse order: maximum, minimum, then base.
        if (maximum != null) {
          try {
            if (maximum.value < 0) {
              throw new Asn1ConsVioException(STRINGS[0], maximum.value);
            }

          }
          catch (Asn1Exception ae) {
            throw ae;
          }

          dataLength = maximum.encode(aBuf, true);
          elemLength += dataLength;
          // Wraps the explicitly tagged INTEGER in the constructed [1] tag and adds the wrapper's
          // size to the total.
          elemLength += aBuf.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.CONS, 1,
              dataLength);
        }
        // A minimum of 0 is left out, because decode restores 0 when [0] is absent. For example,
        // with minimum 0 and maximum null, the output is only base plus the SEQUENCE header.
        if (!minimum.equals(0)) {
          try {
            if (minimum.value < 0) {
              throw new Asn1ConsVioException(STRINGS[1], minimum.value);
            }

          }
          catch (Asn1Exception ae) {
            throw ae;
          }

          dataLength = minimum.encode(aBuf, true);
          elemLength += dataLength;
          elemLength += aBuf.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.CONS, 0,
              dataLength);
        }

        // Written last, so it lands first in the output, carrying the GeneralName's own choice
        // tag.
        dataLength = base.encode(aBuf, true);
        elemLength += dataLength;

        // encode the SEQUENCE tag when explicit
        if (explicit) {
          // The header length covers only the content bytes summed so far, and then its own size
          // is added.
          elemLength += aBuf.encodeTagAndLength(Asn1Tag.SEQUENCE, elemLength);
        }

        // Total size, including the SEQUENCE header when explicit is set.
        return elemLength;
      }

      @Override
      public void print(PrintStream aOut, String aName, int aLevel) {
        // Prints a header line, then each non-null field one level deeper, then an indented empty
        // line.
        indent(aOut, aLevel);
        aOut.println(aName + STRINGS[5]);
        if (base != null) {
          base.print(aOut, STRINGS[2], aLevel + 1);
        }
        if (minimum != null) {
          minimum.print(aOut, STRINGS[3], aLevel + 1);
        }
        if (maximum != null) {
          maximum.print(aOut, STRINGS[4], aLevel + 1);
        }

        indent(aOut, aLevel);
        aOut.println("");
      }


      /**
       * Index 0 and 1 name maximum and minimum in constraint errors, indices 2 to 4 label the
       * fields in print, and index 5 follows the name in print's header.
       */
      private static final String[] STRINGS;

      static {
        String[] strings = new String[6];

        StringBuffer b = new StringBuffer(6);
        String x = "";
        for (int i = 0; i < x.length(); i++)
          b.append((char) (x.charAt(i) ^ (i % 5 == 0 ? 114 : i % 5 == 1 ? 111 : i % 5 == 2 ? 111 : i % 5 == 3 ? 95 : 51)));
        strings[0] = b.toString().intern();

        StringBuffer a = new StringBuffer(6);
        x = "";
        for (int i = 0; i < x.length(); i++)
          a.append((char) (x.charAt(i) ^ (i % 5 == 0 ? 114 : i % 5 == 1 ? 111 : i % 5 == 2 ? 111 : i % 5 == 3 ? 95 : 51)));

        strings[1] = a.toString().intern();

        StringBuffer a0 = new StringBuffer(6);
        x = "";
        for (int i = 0; i < x.length(); i++)
          a0.append((char) (x.charAt(i) ^ (i % 5 == 0 ? 114 : i % 5 == 1 ? 111 : i % 5 == 2 ? 111 : i % 5 == 3 ? 95 : 51)));

        strings[2] = a0.toString().intern();

        StringBuffer b0 = new StringBuffer(6);
        x = "";
        for (int i = 0; i < x.length(); i++)
          b0.append((char) (x.charAt(i) ^ (i % 5 == 0 ? 114 : i % 5 == 1 ? 111 : i % 5 == 2 ? 111 : i % 5 == 3 ? 95 : 51)));

        strings[3] = b0.toString().intern();

        StringBuffer a1 = new StringBuffer(6);
        x = "";
        for (int i = 0; i < x.length(); i++)
          a1.append((char) (x.charAt(i) ^ (i % 5 == 0 ? 114 : i % 5 == 1 ? 111 : i % 5 == 2 ? 111 : i % 5 == 3 ? 95 : 51)));

        strings[4] = a1.toString().intern();

        StringBuffer a2 = new StringBuffer(6);
        x = "";
        for (int i = 0; i < x.length(); i++)
          a2.append((char) (x.charAt(i) ^ (i % 5 == 0 ? 114 : i % 5 == 1 ? 111 : i % 5 == 2 ? 111 : i % 5 == 3 ? 95 : 51)));

        strings[5] = a2.toString().intern();

        // Published only after all six entries have been filled.
        STRINGS = strings;
      }

    }
