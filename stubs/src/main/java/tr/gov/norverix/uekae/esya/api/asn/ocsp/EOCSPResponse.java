// Stand-in for the e-signature SDK's OCSP response (compile-level, used only by PAdESUpgrader).
package tr.gov.norverix.uekae.esya.api.asn.ocsp;

public class EOCSPResponse {
}
