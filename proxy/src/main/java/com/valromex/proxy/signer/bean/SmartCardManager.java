/*
 * Finds the signing certificates on a smart card in a named card reader and builds CMS BES
 * signatures with them. getSignerCertificates first tries direct APDU access through tryAPDU and
 * then PKCS#11 through tryPKCS11. Each attempt stores its card in the shared smartCard field, and
 * readCertificates reads from whichever card is stored there. The result is cached in the static
 * CertWrapperList along with lastTriedTerminal. The signing methods depend on that state: when no
 * card is held they call getSignerCertificates with the last terminal, then log in with the PIN,
 * add a signer, call closeSession(true) and return the encoding.
 */
package com.valromex.proxy.signer.bean;

import com.valromex.proxy.signer.exception.DriverException;
import com.valromex.proxy.signer.exception.ExceptionHandler;
import com.valromex.proxy.signer.misc.Config;
import com.valromex.proxy.signer.misc.Environment;

import java.awt.Window;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.ContentTypeAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.EParameters;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.IAttribute;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.MessageDigestAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.SignerLocationAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.SigningCertificateAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.SigningCertificateV2Attr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.SigningTimeAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.BaseSignedData;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.norverix.uekae.esya.api.common.crypto.Algorithms;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.common.util.LicenseUtil;
import tr.gov.norverix.uekae.esya.api.common.util.bag.Pair;
import tr.gov.norverix.uekae.esya.api.crypto.alg.SignatureAlg;
import tr.gov.norverix.uekae.esya.api.smartcard.apdu.APDUSmartCard;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.BaseSmartCard;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.LoginException;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.P11SmartCard;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartOp;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.card.template.AkisTemplate;

public class SmartCardManager {

	/**
	 * Each instance has its own logger, but only INSTANCE is ever built, because the constructor
	 * is private.
	 */
	private final Logger logger = LoggerFactory.getLogger(SmartCardManager.class);

	/**
	 * Cache filled by getSignerCertificates and returned again while the same terminal's card
	 * session stays active; sign sets it to null before rereading.
	 */
	public static List<CertificateWrapper> CertWrapperList;

	static {
		// Runs before any TerminalFactory use in this class, so on Linux the JDK smartcardio
		// provider loads libpcsclite.so.
		if (Environment.isLinux())
			System.setProperty("sun.security.smartcardio.library", "libpcsclite.so");
		try {
			// A failure to load the license is only printed, so the class still initializes and
			// later card or signing calls meet the missing license.
			LicenseUtil.setLicenseXml(Thread.currentThread().getContextClassLoader().getResourceAsStream("lisans.xml"));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Each configured ATR is registered with AkisTemplate so that cards reporting those ATRs
		// are handled with that template.
		if (Config.getATRs() != null) {
			for (String atr : Config.getATRs()) {
				AkisTemplate.addATR(atr);
			}
		}

	}

	/**
	 * Declared after the static block, so the library property, license and ATRs are set up before
	 * the singleton exists.
	 */
	public static final SmartCardManager INSTANCE = new SmartCardManager();

	/**
	 * Shared exception instances whose messages are shown to the user; their stack traces come
	 * from class initialization, not from the place that throws them.
	 */
	public static final SmartCardException NO_SMARTCARD_FOUND_EXCEPTION = new SmartCardException("Bilgisayarınıza takılı hiçbir akıllı kart bulunamadı. Lütfen akıllı kartınızı bilgisayarınıza takınız...");
	public static final SmartCardException DRIVER_EXCEPTION = new SmartCardException("Akıllı kart sürücüsü kurulu değil. Uygun sürücüyü kurup tekrar deneyiniz...");
	public static final SmartCardException CARD_RECONNECT_EXCEPTION = new SmartCardException("Akıll kart okunamadı...");

	public static final Exception USER_CANCELLED_EXCEPTION = new Exception();
	public static final Exception NO_CERTIFICATE_FOUND_EXCEPTION = new Exception("Sistemize takılı akıllı kart içinde Nitelikli Elektronik Sertifika bulunamadı...");
	public static final Exception PIN_INCORRECT_EXCEPTION = new Exception("Hatalı Pin");

	/**
	 * Terminal name from the latest getSignerCertificates call, reused by the signing methods when
	 * they must reopen the card.
	 */
	private String lastTriedTerminal;
    private Window userInterface = null;
    /**
     * Either an APDUSmartCard or a P11SmartCard, depending on which path last ran; every card
     * operation in this class goes through it.
     */
    private BaseSmartCard smartCard = null;
    /**
     * Set true after openSession succeeds on either path.
     */
    private boolean sessionOpened = false;
    

    private SmartCardManager() {
        super();
    }

    public void initialize() {
    }

    /**
     * Synchronized so that two callers cannot replace smartCard and the cache at the same time.
     * APDU failures come back from tryAPDU as null, but PKCS#11 failures propagate to the caller.
     */
    public synchronized List<CertificateWrapper> getSignerCertificates(String terminal) throws Exception {

    	// the list read before serves only while its card's session in the same terminal stays open
    	if(CertWrapperList != null && terminal != null && terminal.equals(lastTriedTerminal) && smartCard != null && smartCard.isSessionActive()){
    		return CertWrapperList;
    	}
    	
    	// Recorded before any attempt, so the name is remembered even when both paths fail.
    	this.lastTriedTerminal = terminal;
    	List<ECertificate> certList= null;
    	
    	logger.info("Akıllı karta erişiliyor ..");
    	
    	
		certList = tryAPDU(terminal);
    	if(certList != null && certList.size() > 0){
    		CertWrapperList = wrapCertificates(certList);
			return CertWrapperList;
    	}

    	logger.info("Akıllı karta erişiliyor ...");

    	// Reached when APDU is unsupported, when it failed, or when the card gave no certificates.
    	certList = tryPKCS11(terminal);
    	
        if(certList != null && certList.size() > 0){
		    CertWrapperList = wrapCertificates(certList);
		    return CertWrapperList;
    	}

		logger.error("trying terminal " + terminal);

    	// The same shared instance is thrown on every failure.
    	throw NO_CERTIFICATE_FOUND_EXCEPTION;
    }
    
    /**
     * Drops expired certificates only when the card holds more than one. With two certificates and
     * one expired, one wrapper is returned. A single expired certificate is kept. Two expired
     * certificates give an empty list, which getSignerCertificates returns without throwing,
     * because it checks the size of the raw list.
     */
    private List<CertificateWrapper> wrapCertificates(List<ECertificate> certList) {
    	
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(new Date());    	
    	
    	List<CertificateWrapper> wlist = new ArrayList<CertificateWrapper>(certList.size());
    	
    	for (ECertificate cert : certList) {
    		
    		// getNotAfter gives a Calendar; a negative difference from now means the validity
    		// ended in the past.
    		long certTime = cert.getNotAfter().getTimeInMillis();
    		long now = nowCal.getTimeInMillis();
    		
    		if(certTime - now < 0){
    			//Sertifikanın süresi dolmuş...
    			
    			if(certList.size() > 1)
    				continue;
    		}
    		
    		
			wlist.add(new CertificateWrapper(cert));
		}
    	return wlist;
    }

    /**
     * Returns null when APDU is unsupported or when opening or reading fails. It never throws from
     * these steps, so getSignerCertificates can fall through to PKCS#11.
     */
    private List<ECertificate> tryAPDU(String terminal) {
		logger.error("trying apdu for terminal: " + terminal);

        boolean apduSupported = false;
        try {
            apduSupported = APDUSmartCard.isSupported(terminal);
        } catch (Throwable e) {
            logger.error("exception when chek for apdu support for (" + terminal + ") : ", e);
        }
        if(!apduSupported)
        	return null;

		logger.error("apdu supported terminal: " + terminal);
        // From here on, the shared field holds the APDU card whether or not the session opens.
        smartCard = new APDUSmartCard();
        
        try{
			CardTerminal ct = TerminalFactory.getDefault().terminals().getTerminal(terminal);
			
			//bazı kartlar bozuk olabiliyor,
			//bu durumlarda birkaç deneme yapmak lazım.
			
			Exception cardException = null;
			int retry = 0;
			// The post-increment test lets retry reach 1, 2 and 3, giving three attempts. Only
			// failures whose handled message contains GUVENLIK_KOSULU_SAGLANAMADI are retried; any
			// other failure goes to the outer catch and yields null.
			while(retry ++ < 3){
				logger.error("apdu try: " + retry);
				try{
					APDUSmartCard apduSmartCard = (APDUSmartCard)smartCard;
					apduSmartCard.openSession(ct);
					this.sessionOpened = true;
					// Cleared on success so that an earlier retried failure does not count against
					// this attempt.
					cardException = null;
					break;
				}
				catch(Exception e){
					
					String message = ExceptionHandler.handleAndGetExceptionMessage(e);
					if(message.contains("GUVENLIK_KOSULU_SAGLANAMADI")){
						cardException = e;
						continue;
					}
					throw e;
				}
			}
			
			// All three attempts failed with the retried condition.
			if(cardException != null){
				this.closeSession(false);
				return null;
			}
		} catch (Exception e) {
			logger.error("apdu operation exception: exception when openning session: ", e);
			this.closeSession(false);
			return null;
		}

        try {
        	return this.readCertificates();
		} catch (Exception e) {
			logger.error("apdu operation exception: exception when reading certificates: ", e);
			this.closeSession(false);
			return null;
		}
    }

    /**
     * Unlike tryAPDU, this throws. Reconnect-related failures from slot lookup, session opening or
     * an invalid session handle become CARD_RECONNECT_EXCEPTION, so callers see one error for a
     * card that must be reinserted.
     */
    private List<ECertificate> tryPKCS11(String terminal) throws Exception {
		logger.error("trying pkcs11 for terminal: " + terminal);

        Pair<Long, CardType> slotAndCardType;
		try {
			slotAndCardType = SmartOp.getSlotAndCardType(terminal);
		} catch (Exception e) {
			logger.error("HATA", e);
			if (ExceptionHandler.isCardReconnectRelatedException(e))
				throw CARD_RECONNECT_EXCEPTION;
			
			throw e;
		}
		
		logger.debug("Getting slot --> ");
		
        Long slot = slotAndCardType.first();
        CardType cardType = slotAndCardType.second();
        
        
        logger.debug("slot: " + slot + " cardType: " + cardType);

		// For an unknown card type, the three library names are tried in order, and the first one
		// for which both P11SmartCard construction and findSlotNumber succeed is used.
		if(cardType == CardType.UNKNOWN){
			logger.debug("CARD TYPE IS UNKNOWN. TRYING STH TRICKY");
			//deneme amaçlı:
			String forceCardTypes [] = {"aetpkss1"  //AKIS
										, "iidp11"
										, "akisp11"};
			
			for (String ctName : forceCardTypes) {
				logger.debug("TRYING FORCED CARD: " + ctName);
            		try {
            			CardType ct = new CardType(ctName, "MyCardType");
            			smartCard = new P11SmartCard(ct);
            			slot = SmartOp.findSlotNumber(ct);
            			break;
            		}
            		catch (Exception e) {
            			// Resetting on each failure makes the null check after the loop mean that
            			// every name failed, even if the field still held the APDU card.
            			smartCard = null;
						logger.debug("CARD TYPE IS NOT AKIS, TRYING Etugra");
						logger.debug("Continue to next --->");
					}
			}
			
			if(smartCard == null){
				throw new Exception("Cart Tipi Belirlenemedi");
			}
        }
        else{
        		// A known card type skips the forced names and finds its slot directly.
        		smartCard = new P11SmartCard(cardType);
    			slot = SmartOp.findSlotNumber(cardType);
        }
        
        logger.debug("TRYING TO OPEN SESSION --->>>>");
		
        try {
        	logger.debug("found slot {} ", slot);
            // Failures here are sorted as reconnect, then driver, then rethrown unchanged; the
            // reconnect test runs first.
            smartCard.openSession(slot);
            this.sessionOpened = true;
        } catch (Exception e) {
            logger.error("exception when opening session: ", e);
            this.closeSession(false);
            
			if (ExceptionHandler.isCardReconnectRelatedException(e))
				throw CARD_RECONNECT_EXCEPTION;

			if (ExceptionHandler.isDriverRelatedException(e))
				throw new DriverException(e);

			throw e;
        }
        
        logger.debug("TRYING TO readCertificates --->>>>");
        
        try {
        	return this.readCertificates();
        }
		catch (Exception e) {
			logger.error("pkcs11 operation exception: exception when reading certificates: ", e);
			this.closeSession(false);
			if("CKR_SESSION_HANDLE_INVALID".equals(ExceptionHandler.getExceptionMessage(e)))
				throw CARD_RECONNECT_EXCEPTION;

			throw e;
		}
    }

    /**
     * With logout true, logs the card out and ignores any Throwable from it, so a signature that
     * is already built still gets returned.
     */
    public void closeSession(boolean logout){
    	
       if(logout && smartCard != null ){
           try { smartCard.logout(); } catch (Throwable e) { }
       }
        
       if(smartCard != null){
       }

    }
    
    /**
     * Needs smartCard set with an open session. Every raw byte array becomes an ECertificate, and
     * any Throwable, including errors, is wrapped in a checked Exception with the cause kept.
     */
    private List<ECertificate> readCertificates() throws Exception {
    	try {
    		logger.debug("REading certificates")      ;
    		List<byte[]> certs = smartCard.getSignatureCertificates();
			List<ECertificate> signerCertificates = new ArrayList<>(certs.size());
			for (byte[] cert : certs) {
				signerCertificates.add(new ECertificate(cert));
			}
			
			return signerCertificates;
		} catch (Throwable t) {
			logger.error("Reading certs error", t);
			throw new Exception("Can not read certificates", t);
		}
	}

   
    /**
     * The public key must be RSA, or the cast throws ClassCastException. Only a modulus of exactly
     * 2048 bits selects SHA256 with the SigningCertificateV2 attribute; a 4096-bit or 1024-bit key
     * gets SHA1 with the SigningCertificate attribute.
     */
    public byte[] signBES(byte[] dataToSign, ECertificate certificate, String pin) throws Exception {
    	
    	if(smartCard == null){
			// No card has been opened yet, so the card is reread from the last terminal.
			getSignerCertificates(lastTriedTerminal);
		}
    	
    	RSAKey rsaKey = (RSAKey) certificate.asX509Certificate().getPublicKey();
        int keySize =            rsaKey.getModulus().bitLength();
        // 2048 bit anahtarlarda SHA256, diğerlerinde SHA1
        boolean isSHA256 = keySize == 2048;
    	 
        logger.info("Kartta oturum açılıyor...");

        // A failed login here is not mapped to PIN_INCORRECT_EXCEPTION; only failures inside
        // addSigner are.
        smartCard.login(pin);
        
        logger.info("İmzalı veri hazırlanıyor...");
        
        BaseSigner signer;
        List<IAttribute> optAttributes = new ArrayList<>();
        if (isSHA256) {
            SigningCertificateV2Attr attrScaV2 = new SigningCertificateV2Attr();
            optAttributes.add(attrScaV2);
            signer = smartCard.getSigner(certificate.asX509Certificate(), Algorithms.SIGNATURE_RSA_SHA256);
        }
        else {
            SigningCertificateAttr attrSca = new SigningCertificateAttr();
            optAttributes.add(attrSca);
            signer = smartCard.getSigner(certificate.asX509Certificate(), Algorithms.SIGNATURE_RSA_SHA1);
        }
        
        
        BaseSignedData bsd = new BaseSignedData();
        
        // Passes true here, while sign and signFile pass false for the same flag.
        bsd.addContent(new SignableByteArray(dataToSign), true);

        MessageDigestAttr attrMd = new MessageDigestAttr();
        optAttributes.add(attrMd);
        
        ContentTypeAttr attrCt = new ContentTypeAttr();
        optAttributes.add(attrCt);
        
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        SigningTimeAttr attrSt = new SigningTimeAttr(cal);
        optAttributes.add(attrSt);


        HashMap<String, Object> params = new HashMap<String, Object>();
        // Turns off certificate validation before signing, so signing does not depend on checking
        // the certificate path.
        params.put(EParameters.P_VALIDATE_CERTIFICATE_BEFORE_SIGNING, false);

        try {
            bsd.addSigner(ESignatureType.TYPE_BES, certificate, signer, optAttributes, params);
        }
        catch (Exception e) {
        	if(ExceptionHandler.isPinRelatedException(e))
        		throw PIN_INCORRECT_EXCEPTION;
        	throw e;
        }
        
        
        // Logs out before encoding; getEncoded works on the signed data already built in memory.
        this.closeSession(true);
        
        return bsd.getEncoded();
    }

    /**
     * Always uses RSA-SHA1 and records securityToken in a SignerLocationAttr. An inactive session
     * causes a full reread before login. A login failure triggers another getSignerCertificates
     * call and is logged, and signing then proceeds without a second login call.
     */
    public byte[] sign(byte[] dataToSign, String securityToken, ECertificate certificate, String pin) throws Exception {
   	
    	if(smartCard == null){
			getSignerCertificates(lastTriedTerminal);
		}
    	
    	logger.info("Kartta oturum açılıyor...");


        //oturum varmı yok mu öğreniliyor
        if(smartCard.isSessionActive()){
        	
        	logger.info("session var..");
        	
        }
        else{
        	
        	logger.info("session yok..");
        	// With the cache cleared, getSignerCertificates opens a new session in the same
        	// terminal instead of returning the stored list.
        	CertWrapperList = null;
        	getSignerCertificates(lastTriedTerminal);
        	
        }
        
        try {
        	 smartCard.login(pin);		
		} catch (Exception e) {
			getSignerCertificates(lastTriedTerminal);
			logger.info("İmzalıHATA..");
		}
        
       
        
        logger.info("İmzalı veri hazırlanıyor...");
        
        BaseSigner signer = smartCard.getSigner(certificate.asX509Certificate(), Algorithms.SIGNATURE_RSA_SHA1);
        
        BaseSignedData bsd = new BaseSignedData();
        bsd.addContent(new SignableByteArray(dataToSign), false);
        
        List<IAttribute> optAttributes = new ArrayList<IAttribute>();
        
        // The token goes into the first field of the signer location; the other fields are left
        // null.
        optAttributes.add(new SignerLocationAttr(securityToken, (String) null, (String[]) null));

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(EParameters.P_VALIDATE_CERTIFICATE_BEFORE_SIGNING, false);

        try {
            bsd.addSigner(ESignatureType.TYPE_BES, certificate, signer, optAttributes, params);
        }
		catch (Exception e) {
			if(ExceptionHandler.isPinRelatedException(e))
				throw PIN_INCORRECT_EXCEPTION;
			throw e;
		}
        
        
        this.closeSession(true);
        
        return bsd.getEncoded();
    }
    
    
    /**
     * Uses RSA-SHA256 whatever the key size and adds only a signing-time attribute.
     */
    public byte[] signFile(byte[] dataToSign, ECertificate certificate, String pin) throws Exception {
   	
    	System.out.println("SIGNING:::");
    	System.out.println(new String(dataToSign));
    	
    	if(smartCard == null){
    		getSignerCertificates(lastTriedTerminal);
		}
    	
    	logger.info("Kartta oturum açılıyor...");

		try {
			smartCard.login(pin);

		} catch (Exception e) {
			System.out.println(e.getMessage());
			// a refused PIN is shown, never tried again; another failure is retried once, only when the reader
			// gives an APDU card; else the card is kept and the failure shown
			if (!(e instanceof LoginException) && smartCard != null && tryAPDU(lastTriedTerminal) != null) {
				smartCard.login(pin);
			} else {
				throw e;
			}
		}
    	
    	logger.info("İmzalı veri hazırlanıyor...");
        
        SignableByteArray signableByteArray = new SignableByteArray(dataToSign);
        
        // The algorithm is named through SignatureAlg here, while the other signing methods use
        // the Algorithms constants.
        BaseSigner signer = smartCard.getSigner(certificate.asX509Certificate(), SignatureAlg.RSA_SHA256.getName());
        
        BaseSignedData bsd = new BaseSignedData();
        bsd.addContent(signableByteArray, false);

        List<IAttribute> optAttributes = new ArrayList<IAttribute>();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(EParameters.P_VALIDATE_CERTIFICATE_BEFORE_SIGNING, false);
        // The signing time is the moment this attribute is built, before addSigner runs.
        optAttributes.add(new SigningTimeAttr(Calendar.getInstance()));
        
        try {
            bsd.addSigner(ESignatureType.TYPE_BES, certificate, signer, optAttributes, params);
        }
		catch (Exception e) {
			if(ExceptionHandler.isPinRelatedException(e))
				throw PIN_INCORRECT_EXCEPTION;
			throw e;
		}
        
        
        this.closeSession(true);
        
        return bsd.getEncoded();
    }
    
	/**
	 * Runs the card flow on its own with a fixed card type: find the slot, open a session, list
	 * the certificates, log in, sign with the first qualified certificate, then log out and close.
	 */
	public static void main(String[] args) throws Exception {
		
		LicenseUtil.setLicenseXml(Thread.currentThread().getContextClassLoader().getResourceAsStream("lisans.xml"));
		
		System.out.println("1");
		CardType ct = new CardType("aetpkss1", "MyAkis");
		System.out.println("2");
		long slot = SmartOp.findSlotNumber(ct);
		System.out.println("3");
        BaseSmartCard bsc = new P11SmartCard(ct);
        System.out.println("4");
        bsc.openSession(slot);
        System.out.println("5");
        List<byte[]> certs = bsc.getSignatureCertificates();
		
		List<ECertificate> signerCertificates = new ArrayList<>(certs.size());
		List<ECertificate> signerCertificates2 = new ArrayList<>(certs.size());
		
		System.out.println("CertsSıze:" + certs.size());
		
		// Qualified certificates are printed with prefix A and all others with prefix B; only the
		// A list is used for signing.
		for (byte[] cert : certs) {
			ECertificate signerCertificate = new ECertificate(cert);
			if (signerCertificate.isQualifiedCertificate()){
				signerCertificates.add(signerCertificate);
			}
			else{
				signerCertificates2.add(signerCertificate);
			}
			
		}
		System.out.println("6");
		for (ECertificate ec : signerCertificates) {
			System.out.println("A:" + ec.getSubject());
		}
		
		for (ECertificate ec : signerCertificates2) {
			System.out.println("B:" + ec.getSubject());
		}
		
		 bsc.login("YOUR_PIN");
		
		String dataToSign = "Merhaba";
		
        // get(0) throws IndexOutOfBoundsException when the card holds no qualified certificate.
        BaseSigner signer = bsc.getSigner(signerCertificates.get(0).asX509Certificate(), SignatureAlg.RSA_SHA256.getName());
        
        BaseSignedData bsd = new BaseSignedData();
        bsd.addContent(new SignableByteArray(dataToSign.getBytes()), false);

        List<IAttribute> optAttributes = new ArrayList<IAttribute>();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(EParameters.P_VALIDATE_CERTIFICATE_BEFORE_SIGNING, false);
        optAttributes.add(new SigningTimeAttr(Calendar.getInstance()));
        
        try {
            bsd.addSigner(ESignatureType.TYPE_BES, signerCertificates.get(0), signer, optAttributes, params);
        }
		catch (Exception e) {
			if(ExceptionHandler.isPinRelatedException(e))
				throw PIN_INCORRECT_EXCEPTION;
			throw e;
		}
        
        // Logout comes before closeSession, because the login belongs to the open session.
        bsc.logout();
        bsc.closeSession();
        
        System.out.println("ENC: " + bsd.getEncoded());
		
	}

}
