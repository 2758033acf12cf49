// Stand-in for the e-signature SDK's CMS attribute (compile-level, used only by PAdESUpgrader).
package tr.gov.norverix.uekae.esya.api.asn.cms;

public class EAttribute {
}
