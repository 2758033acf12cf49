// Stand-in for the e-signature SDK's CRL (compile-level, used only by PAdESUpgrader).
package tr.gov.norverix.uekae.esya.api.asn.x509;

public class ECRL {
}
