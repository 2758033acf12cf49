// Stand-in for the signature SDK's base of its ASN.1 wrappers: only the flag that the asn types read.
package tr.gov.norverix.uekae.esya.api.asn;

public class BaseASNWrapper {
    public static boolean a;
}
