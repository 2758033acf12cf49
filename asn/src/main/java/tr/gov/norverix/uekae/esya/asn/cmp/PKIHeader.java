/*
 * Holds a message header as a set of ASN.1 fields and converts it to and from BER. decode first
 * clears every field with init, then reads the version integer, the sender and the recipient, and
 * then each optional field inside its explicit context tag [0] to [8], in that order. encode walks
 * the same fields in reverse and wraps each one that is present. print writes each non-null field
 * under a label taken from FIELD_NAMES, which the static initializer fills once when the class
 * loads. pvno, sender and recipient must be set before encode is called.
 */
package tr.gov.norverix.uekae.esya.asn.cmp;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1GeneralizedTime;
import com.objsys.asn1j.runtime.Asn1InvalidLengthException;
import com.objsys.asn1j.runtime.Asn1MissingRequiredException;
import com.objsys.asn1j.runtime.Asn1OctetString;
import com.objsys.asn1j.runtime.Asn1SeqOrderException;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.IntHolder;

import java.io.IOException;
import java.io.PrintStream;

import tr.gov.norverix.uekae.esya.api.asn.BaseASNWrapper;
import tr.gov.norverix.uekae.esya.asn.x509.AlgorithmIdentifier;
import tr.gov.norverix.uekae.esya.asn.x509.GeneralName;

public class PKIHeader extends Asn1Type {

    /**
     * Required version number; decode expects it as a universal INTEGER (tag UNIV PRIM 2) and
     * encode writes it last, so it lands first in the output.
     */
    public PKIHeader_pvno pvno;
    /**
     * Required; decode accepts any of the context tags [0] to [8] that a GeneralName alternative
     * can carry.
     */
    public GeneralName sender;
    public GeneralName recipient;
    /**
     * Optional; it travels inside an explicit [0] wrapper, and encode skips it when it is null.
     */
    public Asn1GeneralizedTime messageTime;
    public AlgorithmIdentifier protectionAlg;
    /**
     * senderKID through recipNonce are optional OCTET STRINGs that travel in wrappers [2] to [6],
     * in declaration order.
     */
    public Asn1OctetString senderKID;
    public Asn1OctetString recipKID;
    public Asn1OctetString transactionID;
    public Asn1OctetString senderNonce;
    public Asn1OctetString recipNonce;
    public PKIFreeText freeText;
    /**
     * Optional and last in the sequence; it travels in an explicit [8] wrapper.
     */
    public PKIHeader_generalInfo generalInfo;

    /**
     * Leaves every field null through init, which is the state decode expects to fill; encode
     * would throw until the three required fields are set.
     */
    public PKIHeader() {
        init();
    }

    /**
     * Stores the given objects as they are, without copying them; any optional argument passed as
     * null is simply left out by encode.
     */
    public PKIHeader(PKIHeader_pvno pvno,
                     GeneralName sender,
                     GeneralName recipient,
                     Asn1GeneralizedTime messageTime,
                     AlgorithmIdentifier protectionAlg,
                     Asn1OctetString senderKID,
                     Asn1OctetString recipKID,
                     Asn1OctetString transactionID,
                     Asn1OctetString senderNonce,
                     Asn1OctetString recipNonce,
                     PKIFreeText freeText,
                     PKIHeader_generalInfo generalInfo) {
        this.pvno = pvno;
        this.sender = sender;
        this.recipient = recipient;
        this.messageTime = messageTime;
        this.protectionAlg = protectionAlg;
        this.senderKID = senderKID;
        this.recipKID = recipKID;
        this.transactionID = transactionID;
        this.senderNonce = senderNonce;
        this.recipNonce = recipNonce;
        this.freeText = freeText;
        this.generalInfo = generalInfo;
    }

    /**
     * Sets only the required fields, so the nine optional fields stay at their default of null and
     * encode writes none of them.
     */
    public PKIHeader(PKIHeader_pvno pvno,
                     GeneralName sender,
                     GeneralName recipient) {
        this.pvno = pvno;
        this.sender = sender;
        this.recipient = recipient;
    }

    /**
     * Wraps the plain values in their ASN.1 types; it always creates the time and the five
     * octet-string objects, so none of those six fields is null afterwards and encode writes all
     * six.
     */
    public PKIHeader(long _pvno,
                     GeneralName _sender,
                     GeneralName _recipient,
                     String _messageTime,
                     AlgorithmIdentifier _protectionAlg,
                     byte[] _senderKID,
                     byte[] _recipKID,
                     byte[] _transactionID,
                     byte[] _senderNonce,
                     byte[] _recipNonce,
                     PKIFreeText _freeText,
                     PKIHeader_generalInfo _generalInfo) {
        pvno = new PKIHeader_pvno(_pvno);
        sender = _sender;
        recipient = _recipient;
        // Parses the text as a GeneralizedTime value; a malformed string surfaces as whatever this
        // constructor throws.
        messageTime = new Asn1GeneralizedTime(_messageTime);
        protectionAlg = _protectionAlg;
        senderKID = new Asn1OctetString(_senderKID);
        recipKID = new Asn1OctetString(_recipKID);
        transactionID = new Asn1OctetString(_transactionID);
        senderNonce = new Asn1OctetString(_senderNonce);
        recipNonce = new Asn1OctetString(_recipNonce);
        freeText = _freeText;
        generalInfo = _generalInfo;
    }

    /**
     * Same as the three-object constructor, except that the version arrives as a long and is
     * wrapped here.
     */
    public PKIHeader(long _pvno,
                     GeneralName _sender,
                     GeneralName _recipient) {
        pvno = new PKIHeader_pvno(_pvno);
        sender = _sender;
        recipient = _recipient;
    }

    // Methods inherited from Asn1Type

    public void init() {
        // Runs at the start of every decode, so optional fields that a previous decode set do not
        // linger when the new input leaves them out.
        pvno = null;
        sender = null;
        recipient = null;
        messageTime = null;
        protectionAlg = null;
        senderKID = null;
        recipKID = null;
        transactionID = null;
        senderNonce = null;
        recipNonce = null;
        freeText = null;
        generalInfo = null;
    }

    @Override
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
            throws Asn1Exception, IOException {
        // guard is read once per call; after pvno, sender and recipient are each decoded, a
        // nonzero guard makes decode throw Asn1MissingRequiredException, so decode returns
        // normally only while it is zero.
        int guard = CMPCertificate.a;
        int decodedLength = implicitLength;
        int sublen;

        // With explicit false, the caller has already consumed the SEQUENCE tag and passes the
        // content length in implicitLength instead.
        if (explicit)
            decodedLength = matchTag(buffer, Asn1Tag.SEQUENCE);

        init();
        // The context bounds every element read that follows to decodedLength bytes, so expired()
        // reports when the sequence content has run out.
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, decodedLength);
        IntHolder lenHolder = new IntHolder();
        // The version must be the first element; the false argument means the tag is matched but
        // not consumed, so pvno.decode reads its own tag.
        if (context.matchElemTag(Asn1Tag.UNIV, Asn1Tag.PRIM, 2, lenHolder, false)) {
            pvno = new PKIHeader_pvno();
            pvno.decode(buffer, true, lenHolder.value);
            if (guard != 0) {
                BaseASNWrapper.a = !BaseASNWrapper.a;
                throw new Asn1MissingRequiredException(buffer);
            }
        }
        else
            throw new Asn1MissingRequiredException(buffer);

        // The content ended after the version, so the required sender is missing.
        if (context.expired())
            throw new Asn1MissingRequiredException(buffer);

        // sender is a GeneralName CHOICE; any of its alternative tags is accepted
        Asn1Tag tag = buffer.peekTag();
        if (tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 0) ||
            tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 1) ||
            tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 2) ||
            tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 3) ||
            tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 4) ||
            tag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 5) ||
            tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 6) ||
            tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 7) ||
            tag.equals(Asn1Tag.CTXT, Asn1Tag.PRIM, 8)) {
            // The tag was only peeked, so GeneralName.decode reads it and picks the alternative
            // itself.
            sender = new GeneralName();
            sender.decode(buffer, true, lenHolder.value);
            if (guard != 0)
                throw new Asn1MissingRequiredException(buffer);
        }
        else
            throw new Asn1MissingRequiredException(buffer);

        // Running out of content here means the required recipient is absent.
        if (context.expired())
            throw new Asn1MissingRequiredException(buffer);

        if (context.expired())
            throw new Asn1MissingRequiredException(buffer);

        // recipient is a GeneralName CHOICE as well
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
            recipient = new GeneralName();
            recipient.decode(buffer, true, lenHolder.value);
            if (guard != 0)
                throw new Asn1MissingRequiredException(buffer);
        }
        else
            throw new Asn1MissingRequiredException(buffer);

        // OPTIONAL Element messageTime
        try {
            // The true argument consumes the [0] wrapper's tag and length and leaves that length
            // in lenHolder.value for the check below.
            if (context.matchElemTag(Asn1Tag.CTXT, Asn1Tag.CONS, 0, lenHolder, true)) {
		// Records the byte count before the inner decode, so the difference afterwards gives the
		// bytes the inner value actually used.
		sublen = buffer.getByteCount();
                messageTime = new Asn1GeneralizedTime(true);
                messageTime.decode(buffer, true, lenHolder.value);

		try {
		    // Every byte inside the wrapper must belong to the inner value. For example, a wrapper
		    // length of 17 with an inner value that used only 15 bytes throws
		    // Asn1InvalidLengthException. The check is skipped when lenHolder.value is -9999.
		    if (((buffer.getByteCount() - sublen)) != lenHolder.value)
    			if (lenHolder.value != -9999)
    			    throw new Asn1InvalidLengthException();
		}
		catch (Asn1Exception e) { throw e; }
            }
        }
        catch (Asn1Exception e) { throw e; }

        // OPTIONAL Element protectionAlg
        try {
            // Same wrapper-and-length pattern as messageTime, here for the [1] algorithm
            // identifier.
            if (context.matchElemTag(Asn1Tag.CTXT, Asn1Tag.CONS, 1, lenHolder, true)) {
		sublen = buffer.getByteCount();
                protectionAlg = new AlgorithmIdentifier();
                protectionAlg.decode(buffer, true, lenHolder.value);

		try {
		    if (((buffer.getByteCount() - sublen)) != lenHolder.value)
    			if (lenHolder.value != -9999)
    			    throw new Asn1InvalidLengthException();
		}
		catch (Asn1Exception e) { throw e; }
            }
        }
        catch (Asn1Exception e) { throw e; }

        // OPTIONAL Element senderKID
        try {
            // The [2] wrapper is consumed here, and the inner OCTET STRING carries its own tag, so
            // decode is called with explicit true.
            if (context.matchElemTag(Asn1Tag.CTXT, Asn1Tag.CONS, 2, lenHolder, true)) {
                senderKID = new Asn1OctetString();
                senderKID.decode(buffer, true, lenHolder.value);
            }
        }
        catch (Asn1Exception e) { throw e; }

        // OPTIONAL Element recipKID
        try {
            if (context.matchElemTag(Asn1Tag.CTXT, Asn1Tag.CONS, 3, lenHolder, true)) {
                recipKID = new Asn1OctetString();
                recipKID.decode(buffer, true, lenHolder.value);
            }
        }
        catch (Asn1Exception e) { throw e; }

        // OPTIONAL Element transactionID
        try {
            // transactionID, senderNonce, recipNonce and freeText (tags [4] to [7]) each repeat
            // the consumed-length check that messageTime uses.
            if (context.matchElemTag(Asn1Tag.CTXT, Asn1Tag.CONS, 4, lenHolder, true)) {
		sublen = buffer.getByteCount();
                transactionID = new Asn1OctetString();
                transactionID.decode(buffer, true, lenHolder.value);

		try {
		    if (((buffer.getByteCount() - sublen)) != lenHolder.value)
    			if (lenHolder.value != -9999)
    			    throw new Asn1InvalidLengthException();
		}
		catch (Asn1Exception e) { throw e; }
            }
        }
        catch (Asn1Exception e) { throw e; }

        // OPTIONAL Element senderNonce
        try {
            if (context.matchElemTag(Asn1Tag.CTXT, Asn1Tag.CONS, 5, lenHolder, true)) {
		sublen = buffer.getByteCount();
                senderNonce = new Asn1OctetString();
                senderNonce.decode(buffer, true, lenHolder.value);

		try {
		    if (((buffer.getByteCount() - sublen)) != lenHolder.value)
    			if (lenHolder.value != -9999)
    			    throw new Asn1InvalidLengthException();
		}
		catch (Asn1Exception e) { throw e; }
            }
        }
        catch (Asn1Exception e) { throw e; }

        // OPTIONAL Element recipNonce
        try {
            if (context.matchElemTag(Asn1Tag.CTXT, Asn1Tag.CONS, 6, lenHolder, true)) {
		sublen = buffer.getByteCount();
                recipNonce = new Asn1OctetString();
                recipNonce.decode(buffer, true, lenHolder.value);

		try {
		    if (((buffer.getByteCount() - sublen)) != lenHolder.value)
    			if (lenHolder.value != -9999)
    			    throw new Asn1InvalidLengthException();
		}
		catch (Asn1Exception e) { throw e; }
            }
        }
        catch (Asn1Exception e) { throw e; }

        // OPTIONAL Element freeText
        try {
            if (context.matchElemTag(Asn1Tag.CTXT, Asn1Tag.CONS, 7, lenHolder, true)) {
		sublen = buffer.getByteCount();
                freeText = new PKIFreeText();
                freeText.decode(buffer, true, lenHolder.value);

		try {
		    if (((buffer.getByteCount() - sublen)) != lenHolder.value)
    			if (lenHolder.value != -9999)
    			    throw new Asn1InvalidLengthException();
		}
		catch (Asn1Exception e) { throw e; }
            }
        }
        catch (Asn1Exception e) { throw e; }

        // OPTIONAL Element generalInfo
        try {
            // The false argument leaves the [8] tag in the buffer, so generalInfo.decode reads
            // that tag itself; this matches encode, which adds no wrapper for this field.
            if (context.matchElemTag(Asn1Tag.CTXT, Asn1Tag.CONS, 8, lenHolder, false)) {
                generalInfo = new PKIHeader_generalInfo();
                generalInfo.decode(buffer, true, lenHolder.value);
            }
        }
        catch (Asn1Exception e) { throw e; }

        // a repeated element of this sequence after its slot is out of order
        if (!context.expired()) {
        	// This check is reached only when bytes remain after the last optional slot; tags that
        	// belong to no field of this sequence fall through without an error.
        	Asn1Tag lastTag = buffer.peekTag();
        	if (lastTag.equals(Asn1Tag.UNIV, Asn1Tag.PRIM, 2) ||
        	    lastTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 0) ||
        	    lastTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 1) ||
        	    lastTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 2) ||
        	    lastTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 3) ||
        	    lastTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 4) ||
        	    lastTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 5) ||
        	    lastTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 6) ||
        	    lastTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 7) ||
        	    lastTag.equals(Asn1Tag.CTXT, Asn1Tag.CONS, 8))
        		throw new Asn1SeqOrderException();
        }

    }

    @Override
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit)
            throws Asn1Exception {
        // totlen adds up every byte written for this value, including wrapper headers and, when
        // explicit, the SEQUENCE header.
        int totlen = 0;
        int sublen;

	// Fields are encoded last-to-first because the encode buffer grows backwards: the last field
	// written ends up first in the output, and each content length is known before its tag and
	// length are placed in front of it.
	if (generalInfo != null) {
	    // No context wrapper is added here; generalInfo.encode is expected to produce its own [8]
	    // tag.
	    totlen += generalInfo.encode(buffer, true);
	}

	if (freeText != null) {
	    sublen = freeText.encode(buffer, true);
            // The wrapper header is written after the content because its length field needs
            // sublen. The returned header size adds to totlen along with the content.
            totlen += sublen + buffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.CONS, 7, sublen);
	}

	if (recipNonce != null) {
	    sublen = recipNonce.encode(buffer, true);
            totlen += sublen + buffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.CONS, 6, sublen);
	}

	if (senderNonce != null) {
	    sublen = senderNonce.encode(buffer, true);
            totlen += sublen + buffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.CONS, 5, sublen);
	}

	if (transactionID != null) {
	    sublen = transactionID.encode(buffer, true);
            totlen += sublen + buffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.CONS, 4, sublen);
	}

	if (recipKID != null) {
	    sublen = recipKID.encode(buffer, true);
            totlen += sublen + buffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.CONS, 3, sublen);
	}

	// Worked example: a 16-byte key ID encodes as an OCTET STRING header of 2 bytes plus 16
	// content bytes, so sublen is 18. The [2] header with length 18 adds 2 more bytes, so totlen
	// grows by 20.
	if (senderKID != null) {
	    sublen = senderKID.encode(buffer, true);
            totlen += sublen + buffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.CONS, 2, sublen);
	}

	if (protectionAlg != null) {
	    sublen = protectionAlg.encode(buffer, true);
            totlen += sublen + buffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.CONS, 1, sublen);
	}

	if (messageTime != null) {
	    sublen = messageTime.encode(buffer, true);
            totlen += sublen + buffer.encodeTagAndLength(Asn1Tag.CTXT, Asn1Tag.CONS, 0, sublen);
	}

        // recipient, sender and pvno are not null-checked; each must be set, or the call fails
        // with a NullPointerException.
        totlen += recipient.encode(buffer, true);

        totlen += sender.encode(buffer, true);

        // pvno is written last, which places the version first in the output, in the order decode
        // reads it.
        totlen += pvno.encode(buffer, true);

        // With explicit false the caller writes the outer tag itself and uses the returned length
        // to do so.
        if (explicit)
            totlen += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, totlen);

        // The result counts only bytes this call added to the buffer, not anything already there.
        return totlen;
    }

    @Override
    public void print(PrintStream _out, String _varName, int _level) {
        indent(_out, _level);
        // The labels come from FIELD_NAMES by index; the indices do not follow the field order
        // (pvno uses 6, sender 9), so a change to the table must keep each index matched to its
        // field.
        _out.println(_varName + FIELD_NAMES[1]);
        // Null fields are skipped, so a header built with the three-argument constructor prints
        // only its version, sender and recipient.
        if (pvno != null)
            pvno.print(_out, FIELD_NAMES[6], _level + 1);
        if (sender != null)
            sender.print(_out, FIELD_NAMES[9], _level + 1);
        if (recipient != null)
            recipient.print(_out, FIELD_NAMES[7], _level + 1);
        if (messageTime != null)
            messageTime.print(_out, FIELD_NAMES[8], _level + 1);
        if (protectionAlg != null)
            protectionAlg.print(_out, FIELD_NAMES[11], _level + 1);
        if (senderKID != null)
            senderKID.print(_out, FIELD_NAMES[3], _level + 1);
        if (recipKID != null)
            recipKID.print(_out, FIELD_NAMES[12], _level + 1);
        if (transactionID != null)
            transactionID.print(_out, FIELD_NAMES[5], _level + 1);
        if (senderNonce != null)
            senderNonce.print(_out, FIELD_NAMES[0], _level + 1);
        if (recipNonce != null)
            recipNonce.print(_out, FIELD_NAMES[4], _level + 1);
        if (freeText != null)
            freeText.print(_out, FIELD_NAMES[2], _level + 1);
        if (generalInfo != null)
            generalInfo.print(_out, FIELD_NAMES[10], _level + 1);
        indent(_out, _level);
        // Ends the block with an empty line after the closing indent.
        _out.println("");
    }

    /**
     * Holds 13 labels, filled only in the static block below and read only by print.
     */
    private static final String[] FIELD_NAMES;

    // Each name is decoded with a repeating five-value XOR key
    static {
        // Entries 0 to 12 are built one after another by the same loop, each with the key cycle
        // restarting at index 0 of its string.
        String names[] = new String[13];
        String str = "";
        char[] array = str.toCharArray();
        // A single variable is reused across all thirteen loops and set again for every character,
        // so no value carries over from one string to the next.
        int xorKey = 0;
        for(int i = 0; i < array.length; i++) {
            // The key for character i depends only on i % 5; for example, i = 7 gives 7 % 5 = 2,
            // so that character is XORed with 0x12.
            switch(i % 5) {
                case 0: xorKey = 0x7b; break;
                case 1: xorKey = 0x17; break;
                case 2: xorKey = 0x12; break;
                case 3: xorKey = 0x35; break;
                default: xorKey = 0x49; break;
            }
            array[i] ^= xorKey;
        }
        // Interning makes equal labels share one String instance within the JVM.
        str = new String(array).intern();
        names[0] = str;

        str = "";
        array = str.toCharArray();
        for(int i = 0; i < array.length; i++) {
            switch(i % 5) {
                case 0: xorKey = 0x7b; break;
                case 1: xorKey = 0x17; break;
                case 2: xorKey = 0x12; break;
                case 3: xorKey = 0x35; break;
                default: xorKey = 0x49; break;
            }
            array[i] ^= xorKey;
        }
        str = new String(array).intern();
        names[1] = str;

        str = "";
        array = str.toCharArray();
        for(int i = 0; i < array.length; i++) {
            switch(i % 5) {
                case 0: xorKey = 0x7b; break;
                case 1: xorKey = 0x17; break;
                case 2: xorKey = 0x12; break;
                case 3: xorKey = 0x35; break;
                default: xorKey = 0x49; break;
            }
            array[i] ^= xorKey;
        }
        str = new String(array).intern();
        names[2] = str;

        str = "";
        array = str.toCharArray();
        for(int i = 0; i < array.length; i++) {
            switch(i % 5) {
                case 0: xorKey = 0x7b; break;
                case 1: xorKey = 0x17; break;
                case 2: xorKey = 0x12; break;
                case 3: xorKey = 0x35; break;
                default: xorKey = 0x49; break;
            }
            array[i] ^= xorKey;
        }
        str = new String(array).intern();
        names[3] = str;

        str = "";
        array = str.toCharArray();
        for(int i = 0; i < array.length; i++) {
            switch(i % 5) {
                case 0: xorKey = 0x7b; break;
                case 1: xorKey = 0x17; break;
                case 2: xorKey = 0x12; break;
                case 3: xorKey = 0x35; break;
                default: xorKey = 0x49; break;
            }
            array[i] ^= xorKey;
        }
        str = new String(array).intern();
        names[4] = str;

        str = "";
        array = str.toCharArray();
        for(int i = 0; i < array.length; i++) {
            switch(i % 5) {
                case 0: xorKey = 0x7b; break;
                case 1: xorKey = 0x17; break;
                case 2: xorKey = 0x12; break;
                case 3: xorKey = 0x35; break;
                default: xorKey = 0x49; break;
            }
            array[i] ^= xorKey;
        }
        str = new String(array).intern();
        names[5] = str;

        str = "";
        array = str.toCharArray();
        for(int i = 0; i < array.length; i++) {
            switch(i % 5) {
                case 0: xorKey = 0x7b; break;
                case 1: xorKey = 0x17; break;
                case 2: xorKey = 0x12; break;
                case 3: xorKey = 0x35; break;
                default: xorKey = 0x49; break;
            }
            array[i] ^= xorKey;
        }
        str = new String(array).intern();
        names[6] = str;

        str = "";
        array = str.toCharArray();
        for(int i = 0; i < array.length; i++) {
            switch(i % 5) {
                case 0: xorKey = 0x7b; break;
                case 1: xorKey = 0x17; break;
                case 2: xorKey = 0x12; break;
                case 3: xorKey = 0x35; break;
                default: xorKey = 0x49; break;
            }
            array[i] ^= xorKey;
        }
        str = new String(array).intern();
        names[7] = str;

        str = "";
        array = str.toCharArray();
        for(int i = 0; i < array.length; i++) {
            switch(i % 5) {
                case 0: xorKey = 0x7b; break;
                case 1: xorKey = 0x17; break;
                case 2: xorKey = 0x12; break;
                case 3: xorKey = 0x35; break;
                default: xorKey = 0x49; break;
            }
            array[i] ^= xorKey;
        }
        str = new String(array).intern();
        names[8] = str;

        str = "";
        array = str.toCharArray();
        for(int i = 0; i < array.length; i++) {
            switch(i % 5) {
                case 0: xorKey = 0x7b; break;
                case 1: xorKey = 0x17; break;
                case 2: xorKey = 0x12; break;
                case 3: xorKey = 0x35; break;
                default: xorKey = 0x49; break;
            }
            array[i] ^= xorKey;
        }
        str = new String(array).intern();
        names[9] = str;

        str = "";
        array = str.toCharArray();
        for(int i = 0; i < array.length; i++) {
            switch(i % 5) {
                case 0: xorKey = 0x7b; break;
                case 1: xorKey = 0x17; break;
                case 2: xorKey = 0x12; break;
                case 3: xorKey = 0x35; break;
                default: xorKey = 0x49; break;
            }
            array[i] ^= xorKey;
        }
        str = new String(array).intern();
        names[10] = str;

        str = "";
        array = str.toCharArray();
        for(int i = 0; i < array.length; i++) {
            switch(i % 5) {
                case 0: xorKey = 0x7b; break;
                case 1: xorKey = 0x17; break;
                case 2: xorKey = 0x12; break;
                case 3: xorKey = 0x35; break;
                default: xorKey = 0x49; break;
            }
            array[i] ^= xorKey;
        }
        str = new String(array).intern();
        names[11] = str;

        str = "";
        array = str.toCharArray();
        for(int i = 0; i < array.length; i++) {
            switch(i % 5) {
                case 0: xorKey = 0x7b; break;
                case 1: xorKey = 0x17; break;
                case 2: xorKey = 0x12; break;
                case 3: xorKey = 0x35; break;
                default: xorKey = 0x49; break;
            }
            array[i] ^= xorKey;
        }
        str = new String(array).intern();
        names[12] = str;

        // The array is published as a whole only after all 13 entries are set, and class
        // initialization makes it visible to print before print can run.
        FIELD_NAMES = names;
    }

}
