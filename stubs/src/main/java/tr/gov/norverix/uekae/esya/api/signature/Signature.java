// Stand-in for the e-signature SDK's signature of a container (compile-level, used only by PAdES code).
package tr.gov.norverix.uekae.esya.api.signature;

public interface Signature {
}
