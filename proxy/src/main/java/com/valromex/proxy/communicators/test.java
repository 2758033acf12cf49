/*
 * Standalone helpers for manual HTTP experiments. gzip compresses a string into bytes. post sends
 * a form-encoded body with browser-like headers and a session cookie, then prints the reply to
 * standard output. testLogut passes a session cookie to HTTPCommunicator's doLogout, and main
 * calls only testLogut with its cookie string. None of these methods keep state between calls.
 */
package com.valromex.proxy.communicators;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class test {

	/**
	 * Compresses the UTF-8 bytes of input with GZIP and returns the compressed bytes from the
	 * in-memory buffer.
	 */
	public static byte[] gzip(String input) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gzos = null;

		try {
			gzos = new GZIPOutputStream(baos);
			gzos.write(input.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the GZIP stream writes the remaining data and the trailer, which is why the
			// buffer is only read after this finally block. On a write error, the stack trace is
			// printed and whatever bytes were written so far are still returned.
			if (gzos != null)
				try {
					gzos.close();
				} catch (IOException ignore) {
				}
		}
		return baos.toByteArray();
	}

	public static void post(String requestUrl, String urlParameters, String session) throws Exception {

		// The length is counted in UTF-8 bytes, not characters, so Content-Length matches what is
		// written. For example, "ç=1" is 3 characters but 4 bytes.
		byte[] postData = urlParameters.getBytes(StandardCharsets.UTF_8);
		int postDataLength = postData.length;
		URL url = new URL(requestUrl);
		// openConnection does not connect yet, so every request property below must be set before
		// the output stream is requested.
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setInstanceFollowRedirects(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("charset", "UTF-8");
		// The session argument is sent unchanged as the Cookie header, so the caller must already
		// pass it in name=value form.
		conn.setRequestProperty("Cookie", session);
		conn.setRequestProperty("Connection", "Keep-alive");
		conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
		// setRequestProperty replaces any earlier value for the same key, so setting Content-Type
		// again still sends a single header.
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Content-Encoding", "identity");
		conn.setRequestProperty("Upgrade-Insecure-Requests", "1");
		conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
		// Because gzip is offered here, the reply below may arrive compressed, and the stream is
		// wrapped only when the server reports that encoding.
		conn.setRequestProperty("Accept-Encoding", "gzip");
		conn.setRequestProperty("Referer", "https://avukat.uyap.gov.tr/jsp/icra_takip/Icra_Takip_v_1_5Live.jsp");
		conn.setRequestProperty("Cache-Control", "max-age=0");
		conn.setRequestProperty("Origin", "https://avukat.uyap.gov.tr");
		conn.setRequestProperty("Accept-Language", "tr-TR,tr;q=0.8,en-US;q=0.6,en;q=0.4");
		conn.setRequestProperty("User-Agent",
				"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:50.0) Gecko/20100101 Firefox/50.0");
		conn.setUseCaches(false);

		// Asking for the output stream opens the connection and starts the request. The body is
		// written and closed first, so the later connect call has no further effect.
		DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
		try {
			wr.write(postData);
		} finally {
			wr.close();
		}
		conn.connect();
		// the reply is gzip only when the server says so
		InputStream gis = "gzip".equalsIgnoreCase(conn.getContentEncoding()) ? new GZIPInputStream(conn.getInputStream()) : conn.getInputStream();
		try {
			int c;

			// Bytes are printed one at a time, each cast straight to a char with no charset
			// decoding, until read returns -1 at the end of the stream.
			while ((c = gis.read()) >= 0)
				System.out.print((char) c);
		} finally {
			gis.close();
		}
	}

	/**
	 * Forwards the session string to HTTPCommunicator's shared instance; any exception thrown
	 * there propagates to the caller.
	 */
	public static void testLogut(final String session) throws Exception {

		HTTPCommunicator.getInstance().doLogout(session);

	}

	/**
	 * Entry point for a manual run; it performs only the testLogut call, using the cookie string
	 * below.
	 */
	public static void main(String[] args) throws Exception {

		// Form body with a data field and a filename field; the values are already
		// percent-encoded, so post can send the string as is.
		String payload = "data=%3Croot%3E%0D%0A++%3Cother%3E%0D%0A++++%3Cil%3E34%3C%2Fil%3E%0D%0A++++%3Cadliye%3E1001497%3C%2Fadliye%3E%0D%0A++++%3Ctakip_tipi%3E-9999%3C%2Ftakip_tipi%3E%0D%0A++++%3Ctakip_ana_turu%3E1%3C%2Ftakip_ana_turu%3E%0D%0A++++%3Ctakip_yolu%3E0%3C%2Ftakip_yolu%3E%0D%0A++++%3Ctakip_sekli%3E0%3C%2Ftakip_sekli%3E%0D%0A++++%3Ctakip_mahiyeti%3E1307%3C%2Ftakip_mahiyeti%3E%0D%0A++++%3Caciklama48_4%3EAlaca%C4%9F%C4%B1n+tahsili+tarihine+kadar+%5Byuzde%5D......+faizi+masraf+ve+vekalet+%C3%BCcreti+ile+tahsili%2Ck%C4%B1smi+%C3%B6demelerde+BK.100+e+g%C3%B6re+yap%C4%B1lmas%C4%B1n%C4%B1+talep+ederim.%3C%2Faciklama48_4%3E%0D%0A++++%3Caciklama48_9%3EHAC%C4%B0Z+YOLU%3C%2Faciklama48_9%3E%0D%0A++++%3Cbk%3Etrue%3C%2Fbk%3E%0D%0A++++%3Cbsmv%3Efalse%3C%2Fbsmv%3E%0D%0A++++%3Ckkdf%3Efalse%3C%2Fkkdf%3E%0D%0A++++%3Cvkdv%3Efalse%3C%2Fvkdv%3E%0D%0A++++%3Ckdv%3Efalse%3C%2Fkdv%3E%0D%0A++++%3Coiv%3Efalse%3C%2Foiv%3E%0D%0A++++%3Ctakibe_esas_miktar%3E1000%2C00%3C%2Ftakibe_esas_miktar%3E%0D%0A++++%3Codeme_sekli%3Enull%3C%2Fodeme_sekli%3E%0D%0A++%3C%2Fother%3E%0D%0A++%3Ctaraflar%3E%0D%0A++++%3Ctaraf%3E%0D%0A++++++%3Ctaraf_id%3E1%3C%2Ftaraf_id%3E%0D%0A++++++%3CkisiKurum%3E0%3C%2FkisiKurum%3E%0D%0A++++++%3CkisiKurumId%3E100000001%3C%2FkisiKurumId%3E%0D%0A++++++%3Ctc%3E11111111111%3C%2Ftc%3E%0D%0A++++++%3Cad%3EALICI%3C%2Fad%3E%0D%0A++++++%3Csoyad%3EORNEK%3C%2Fsoyad%3E%0D%0A++++++%3Ctam_ad%3EALICI+ORNEK%3C%2Ftam_ad%3E%0D%0A++++++%3CbabaAdi%3EBABA%3C%2FbabaAdi%3E%0D%0A++++++%3CdogumTarihi%3E01%2F01%2F1980%3C%2FdogumTarihi%3E%0D%0A++++++%3CrolId%3E21%3C%2FrolId%3E%0D%0A++++++%3CrolAdi%3EALACAKLI%3C%2FrolAdi%3E%0D%0A++++++%3Ciban%2F%3E%0D%0A++++++%3CbankaAdi%2F%3E%0D%0A++++++%3Cadres_tur%3EADRTR00008%3C%2Fadres_tur%3E%0D%0A++++++%3Cil_adi%3EMernis+Adresi%3C%2Fil_adi%3E%0D%0A++++++%3Cilce_adi%3EMernis+Adresi%3C%2Filce_adi%3E%0D%0A++++++%3Cpk%2F%3E%0D%0A++++++%3Ccep%2F%3E%0D%0A++++++%3Cev%2F%3E%0D%0A++++++%3Cfaks%2F%3E%0D%0A++++++%3Cadres%3EMernis+Adresi%3C%2Fadres%3E%0D%0A++++%3C%2Ftaraf%3E%0D%0A++++%3Ctaraf%3E%0D%0A++++++%3Ctaraf_id%3E2%3C%2Ftaraf_id%3E%0D%0A++++++%3CkisiKurum%3E0%3C%2FkisiKurum%3E%0D%0A++++++%3CkisiKurumId%2F%3E%0D%0A++++++%3Ctc%3E22222222222%3C%2Ftc%3E%0D%0A++++++%3Cad%3EDENEME%3C%2Fad%3E%0D%0A++++++%3Csoyad%3EKULLANICI%3C%2Fsoyad%3E%0D%0A++++++%3Ctam_ad%3EDENEME+KULLANICI%3C%2Ftam_ad%3E%0D%0A++++++%3CbabaAdi%3EATA%3C%2FbabaAdi%3E%0D%0A++++++%3CdogumTarihi%3E01%2F01%2F1981%3C%2FdogumTarihi%3E%0D%0A++++++%3CrolId%3E22%3C%2FrolId%3E%0D%0A++++++%3CrolAdi%3EBOR%C3%87LU+VE+M%C3%9CFL%C4%B0S%3C%2FrolAdi%3E%0D%0A++++++%3Ciban%2F%3E%0D%0A++++++%3CbankaAdi%2F%3E%0D%0A++++++%3Cadres_tur%3EADRTR00008%3C%2Fadres_tur%3E%0D%0A++++++%3Cil_adi%3EMernis+Adresi%3C%2Fil_adi%3E%0D%0A++++++%3Cilce_adi%3EMernis+Adresi%3C%2Filce_adi%3E%0D%0A++++++%3Cpk%2F%3E%0D%0A++++++%3Ccep%2F%3E%0D%0A++++++%3Cev%2F%3E%0D%0A++++++%3Cfaks%2F%3E%0D%0A++++++%3Cadres%3EMernis+Adresi%3C%2Fadres%3E%0D%0A++++%3C%2Ftaraf%3E%0D%0A++%3C%2Ftaraflar%3E%0D%0A++%3CdosyaIBAN%2F%3E%0D%0A++%3Ccekler%2F%3E%0D%0A++%3Csenetler%2F%3E%0D%0A++%3Cpoliceler%2F%3E%0D%0A++%3Ckontratlar%2F%3E%0D%0A++%3Cdigerler%3E%0D%0A++++%3Cdiger%3E%0D%0A++++++%3Ctip%3EDi%C4%9Fer%3C%2Ftip%3E%0D%0A++++++%3Cdiger_id%3E1%3C%2Fdiger_id%3E%0D%0A++++++%3Cno%2F%3E%0D%0A++++++%3Cmeblag%3E1000%2C00%3C%2Fmeblag%3E%0D%0A++++++%3Cmeblag_tur%3EPRBRMTL%3C%2Fmeblag_tur%3E%0D%0A++++++%3Cmeblag_tur_ack%3ETL-T%C3%BCrk+Liras%C4%B1%3C%2Fmeblag_tur_ack%3E%0D%0A++++++%3Ctarih%3E14%2F12%2F2016%3C%2Ftarih%3E%0D%0A++++++%3Caciklama%3EFATURA%3C%2Faciklama%3E%0D%0A++++++%3Calacak_kalemleri%3E%0D%0A++++++++%3Calacak_kalemi%3E%0D%0A++++++++++%3Caciklama%2F%3E%0D%0A++++++++++%3Calacak_aciklama%2F%3E%0D%0A++++++++++%3Ckdv%3Efalse%3C%2Fkdv%3E%0D%0A++++++++++%3Calacak_tutar%3E1000%2C00%3C%2Falacak_tutar%3E%0D%0A++++++++++%3Calacak_kalem_kod%3E3%3C%2Falacak_kalem_kod%3E%0D%0A++++++++++%3Calacak_kalem_kod_turu%3E1%3C%2Falacak_kalem_kod_turu%3E%0D%0A++++++++++%3Calacak_kalem_adi%3EDi%C4%9Fer+As%C4%B1l+Alaca%C4%9F%C4%B1%3C%2Falacak_kalem_adi%3E%0D%0A++++++++++%3Ctutar_tur%3EPRBRMTL%3C%2Ftutar_tur%3E%0D%0A++++++++++%3Ctutar_tur_adi%3ETL-T%C3%BCrk+Liras%C4%B1%3C%2Ftutar_tur_adi%3E%0D%0A++++++++++%3Cborclular%3E%0D%0A++++++++++++%3Cborclu%3E%0D%0A++++++++++++++%3Ctaraf_id%3E2%3C%2Ftaraf_id%3E%0D%0A++++++++++++++%3Ctam_ad%3EDENEME+KULLANICI%3C%2Ftam_ad%3E%0D%0A++++++++++++%3C%2Fborclu%3E%0D%0A++++++++++%3C%2Fborclular%3E%0D%0A++++++++++%3Calacaklilar%3E%0D%0A++++++++++++%3Calacakli%3E%0D%0A++++++++++++++%3Ctaraf_id%3E1%3C%2Ftaraf_id%3E%0D%0A++++++++++++++%3Ctam_ad%3EALICI+ORNEK%3C%2Ftam_ad%3E%0D%0A++++++++++++%3C%2Falacakli%3E%0D%0A++++++++++%3C%2Falacaklilar%3E%0D%0A++++++++++%3Cdoviz_kur_cevrimi%2F%3E%0D%0A++++++++++%3Cfaizler%2F%3E%0D%0A++++++++%3C%2Falacak_kalemi%3E%0D%0A++++++%3C%2Falacak_kalemleri%3E%0D%0A++++%3C%2Fdiger%3E%0D%0A++%3C%2Fdigerler%3E%0D%0A++%3Cmasraflar%3E%0D%0A++++%3Cmasraf%3E%0D%0A++++++%3Cid%3E4000%3C%2Fid%3E%0D%0A++++++%3CisDefault%3Etrue%3C%2FisDefault%3E%0D%0A++++++%3Ctutar%3E6.8%3C%2Ftutar%3E%0D%0A++++++%3Caciklama%3ETBB+Hesab%C4%B1na+Yatacak+Olan%3C%2Faciklama%3E%0D%0A++++++%3Cmasraf_tur%3E1%3C%2Fmasraf_tur%3E%0D%0A++++++%3Cmasraf_tur_ack%3EVekalet+Baro+Pulu%3C%2Fmasraf_tur_ack%3E%0D%0A++++%3C%2Fmasraf%3E%0D%0A++%3C%2Fmasraflar%3E%0D%0A%3C%2Froot%3E&filename=takip_talebi.udf";
		String url = "https://avukat.uyap.gov.tr/jsp/icra_takip/takip_talebi_olustur.avukat";
		// Cookie in name=value form, as both post and testLogut expect.
		String session = "JSESSIONID=SESSION_ID_PLACEHOLDER";

		testLogut(session);

	}

}
