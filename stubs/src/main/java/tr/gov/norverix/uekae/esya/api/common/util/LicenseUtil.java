// Stand-in for the e-signature SDK's licence loader: loads the licence XML it is given and
// refuses an unreadable one. Given none (the caller found no lisans.xml), nothing is loaded.
// No licence file or key ships with the project.
package tr.gov.norverix.uekae.esya.api.common.util;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class LicenseUtil {
	private static Document license;

	public static synchronized void setLicenseXml(InputStream xml) throws ESYAException {
		if (xml == null)
			return;
		try {
			license = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
		} catch (Exception e) {
			throw new ESYAException("Lisans dosyası okunamadı", e);
		}
	}
}
