/*
 * Holds the CMP protocol version as a plain Asn1Integer; the named numbers are not checked here.
 */
package tr.gov.norverix.uekae.esya.asn.cmp;

import com.objsys.asn1j.runtime.Asn1Integer;

/** pvno INTEGER { cmp1999(1), cmp2000(2) } */
public class PKIHeader_pvno extends Asn1Integer {

    public PKIHeader_pvno() {
    }

    public PKIHeader_pvno(long value) {
        super(value);
    }
}
