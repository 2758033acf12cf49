/*
 * Holds pubMethod as a plain Asn1Integer; this class adds no check that the value lies from 0 to
 * 3.
 */
package tr.gov.norverix.uekae.esya.asn.crmf;

import com.objsys.asn1j.runtime.Asn1Integer;

/** pubMethod INTEGER { dontCare(0), x500(1), web(2), ldap(3) } */
public class SinglePubInfo_pubMethod extends Asn1Integer {

    public SinglePubInfo_pubMethod() {
    }

    public SinglePubInfo_pubMethod(long value) {
        super(value);
    }
}
