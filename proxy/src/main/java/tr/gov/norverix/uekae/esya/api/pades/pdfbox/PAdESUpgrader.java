/*
 * Raises one signature in a PDF container to a higher PAdES level by adding a document timestamp,
 * a document security store holding validation data, or both. upgrade checks the requested
 * transition and then runs the steps in order: a timestamp for ES_T, validation info for ES_XL,
 * and validation data plus a further timestamp for ES_A. collectRevocationInfo gathers the data
 * for one signature. It folds that signature's chain certificates, CRLs, OCSP responses and a VRI
 * record into a catalog dictionary, which callers pass from one call to the next so the data
 * accumulates. Steps that write validation data set the catalog entries through
 * setDocumentSecurityStore and then initDocumentSecurityStore, before updatePDF or a new timestamp
 * persists them.
 */
package tr.gov.norverix.uekae.esya.api.pades.pdfbox;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.gov.norverix.uekae.esya.api.asn.cms.EAttribute;
import tr.gov.norverix.uekae.esya.api.asn.cms.EContentInfo;
import tr.gov.norverix.uekae.esya.api.asn.ocsp.EOCSPResponse;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECRL;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.CertificateStatus;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate.CertificateStatusInfo;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.CertRevocationInfoFinder;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeOIDs;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeUtil;
import tr.gov.norverix.uekae.esya.api.cmssignature.bundle.CMSSignatureI18n;
import tr.gov.norverix.uekae.esya.api.cmssignature.bundle.E_KEYS;
import tr.gov.norverix.uekae.esya.api.cmssignature.provider.CMSSigProviderUtil;
import tr.gov.norverix.uekae.esya.api.cmssignature.provider.CMSSignatureImpl;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.BES;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.Signer;
import tr.gov.norverix.uekae.esya.api.cmssignature.validation.CertificateValidationException;
import tr.gov.norverix.uekae.esya.api.common.util.StringUtil;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.crypto.util.DigestUtil;
import tr.gov.norverix.uekae.esya.api.pades.pdfbox.util.PAdESUtil;
import tr.gov.norverix.uekae.esya.api.pades.pdfbox.util.PDFBoxUtil;
import tr.gov.norverix.uekae.esya.api.signature.Context;
import tr.gov.norverix.uekae.esya.api.signature.NotSupportedException;
import tr.gov.norverix.uekae.esya.api.signature.Signature;
import tr.gov.norverix.uekae.esya.api.signature.SignatureException;
import tr.gov.norverix.uekae.esya.api.signature.SignatureType;

public class PAdESUpgrader {

    private Logger logger = LoggerFactory.getLogger(PAdESUpgrader.class);

    /**
     * Supplies the PDFBox document that every catalog write and timestamp goes to, and the
     * existing security store that each collection starts from.
     */
    private PAdESContainer container;
    /**
     * The signature being upgraded; its container lists the other signatures and its index selects
     * which later signatures the ES_A step covers.
     */
    private PAdESSignature signature;

    /**
     * Message and PDF key strings used throughout the class, filled once by the static block
     * below; code reads them only by index.
     */
    private static final String[] STRINGS;

    // Decodes the class's string table
    static {
        // Seventeen slots, filled in order from 0 to 16 by the state chain below.
        String[] strings = new String[17];
        String[] target = strings;
        int slot = 0;
        String encoded = "";
        int state = -1;
        outer: while (true) {
            int current = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int ready;
            if (length <= 1) {
                ready = 0;
            } else {
                ready = 1;
            }
            while (true) {
                if (ready == 0) {
                    char[] work = buffer;
                    int workPos = pos;
                    while (true) {
                        char ch = work[workPos];
                        int key;
                        // Each character is XORed with one of five keys, chosen by its position
                        // modulo 5.
                        switch (pos % 5) {
                            case 0:
                                key = 81;
                                break;
                            case 1:
                                key = 99;
                                break;
                            case 2:
                                key = 58;
                                break;
                            case 3:
                                key = 3;
                                break;
                            default:
                                key = 8;
                                break;
                        }
                        work[workPos] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        workPos = limit;
                    }
                    ready = 1;
                    continue;
                }
                if (limit <= pos) {
                    String value = new String(buffer).intern();
                    // The starting state of -1 takes the default branch and fills slot 0; each
                    // later state fills the next slot, and state 15 fills slot 16 and publishes
                    // the array.
                    switch (current) {
                        case 0:
                            target[slot] = value;
                            target = strings;
                            slot = 2;
                            encoded = "";
                            state = 1;
                            continue outer;
                        case 1:
                            target[slot] = value;
                            target = strings;
                            slot = 3;
                            encoded = "";
                            state = 2;
                            continue outer;
                        case 2:
                            target[slot] = value;
                            target = strings;
                            slot = 4;
                            encoded = "";
                            state = 3;
                            continue outer;
                        case 3:
                            target[slot] = value;
                            target = strings;
                            slot = 5;
                            encoded = "";
                            state = 4;
                            continue outer;
                        case 4:
                            target[slot] = value;
                            target = strings;
                            slot = 6;
                            encoded = "";
                            state = 5;
                            continue outer;
                        case 5:
                            target[slot] = value;
                            target = strings;
                            slot = 7;
                            encoded = "";
                            state = 6;
                            continue outer;
                        case 6:
                            target[slot] = value;
                            target = strings;
                            slot = 8;
                            encoded = "";
                            state = 7;
                            continue outer;
                        case 7:
                            target[slot] = value;
                            target = strings;
                            slot = 9;
                            encoded = "";
                            state = 8;
                            continue outer;
                        case 8:
                            target[slot] = value;
                            target = strings;
                            slot = 10;
                            encoded = "";
                            state = 9;
                            continue outer;
                        case 9:
                            target[slot] = value;
                            target = strings;
                            slot = 11;
                            encoded = "";
                            state = 10;
                            continue outer;
                        case 10:
                            target[slot] = value;
                            target = strings;
                            slot = 12;
                            encoded = "";
                            state = 11;
                            continue outer;
                        case 11:
                            target[slot] = value;
                            target = strings;
                            slot = 13;
                            encoded = "";
                            state = 12;
                            continue outer;
                        case 12:
                            target[slot] = value;
                            target = strings;
                            slot = 14;
                            encoded = "";
                            state = 13;
                            continue outer;
                        case 13:
                            target[slot] = value;
                            target = strings;
                            slot = 15;
                            encoded = "";
                            state = 14;
                            continue outer;
                        case 14:
                            target[slot] = value;
                            target = strings;
                            slot = 16;
                            encoded = "";
                            state = 15;
                            continue outer;
                        case 15:
                            target[slot] = value;
                            STRINGS = strings;
                            break outer;
                        default:
                            target[slot] = value;
                            target = strings;
                            slot = 1;
                            encoded = "";
                            state = 0;
                            continue outer;
                    }
                }
                ready = 0;
            }
        }
    }

    /**
     * Only stores the references; nothing is checked until upgrade runs.
     */
    public PAdESUpgrader(PAdESContainer container, PAdESSignature signature) {
        this.container = container;
        this.signature = signature;
    }

    /**
     * Returns true when the target level is reached or a step embedded data; the ES_T and ES_XL
     * targets return true at their checkpoints even if no step ran for them.
     */
    public boolean upgrade(SignatureType currentType, SignatureType nextType) throws SignatureException {

        // Only a signature that reports itself upgradable may be changed, so a signature that
        // later signatures build on is never altered here.
        if (!signature.canBeUpgradable()) {
            throw new NotSupportedException(CMSSignatureI18n.getMsg(E_KEYS.ONLY_LAST_USER_SIGNATURE_CAN_BE_UPGRADED));
        }

        if (!PAdESUtil.isSupported(nextType)) {
            throw new NotSupportedException(nextType+"");
        }

        // A move to ES_A is allowed even when currentType does not precede it, so an ES_A
        // signature can be renewed; any other target must come after currentType.
        if (!PAdESUtil.isPre(currentType, nextType) && nextType != SignatureType.ES_A) {
            throw new NotSupportedException(currentType + STRINGS[0] + nextType);
        }

        // pre tracks the level reached so far, so each later step tests against the level just
        // produced rather than the starting one.
        SignatureType pre = currentType;
        boolean embedded = false;

        // The timestamp step runs only when the current level precedes ES_T; otherwise the
        // existing timestamp is kept.
        if (PAdESUtil.isPre(pre, SignatureType.ES_T)) {
            addDocumentTimestamp();
            pre = SignatureType.ES_T;
            embedded = true;
        }

        if (nextType == SignatureType.ES_T) {
            return true;
        }

        // Because pre is now at least ES_T, this step is tested against the level reached, not
        // against the caller's starting level.
        if (PAdESUtil.isPre(pre, SignatureType.ES_XL)) {
            addValidationInfo();
            pre = SignatureType.ES_XL;
            embedded = true;
        }

        if (nextType == SignatureType.ES_XL) {
            return true;
        }

        if (PAdESUtil.isPre(pre, SignatureType.ES_A)) {
            // collect validation data for the later signatures that are below ES-XL
            if (!PAdESUtil.isPre(currentType, SignatureType.ES_XL)) {
                // Starts from a copy of the existing store's dictionary, so data already embedded
                // is kept and new entries are merged in.
                COSDictionary certs = new COSDictionary();
                if (container.getDocumentSecurityStore() != null) {
                    certs.addAll(container.getDocumentSecurityStore().getDss());
                }

                List<Signature> pSigs = signature.getContainer().getSignatures();
                // Only signatures after this one in container order are visited, and of those only
                // the ones whose level precedes ES_XL.
                for (int i = signature.index+1; i < pSigs.size(); i++) {
                    PAdESSignature aSig = (PAdESSignature) pSigs.get(i);
                    if (PAdESUtil.isPre(aSig.getSignatureType(), SignatureType.ES_XL)) {
                        certs = collectRevocationInfo(aSig, certs);
                    }
                }
                // The store must be written to the catalog before the timestamp below is added, so
                // that the timestamp covers the validation data.
                setDocumentSecurityStore(certs);
                initDocumentSecurityStore();
            }
            addDocumentTimestamp();
            pre = SignatureType.ES_A;
            embedded = true;
        }

        // Renewing an ES_A signature adds fresh validation data and another timestamp; this does
        // not change the returned flag.
        if (currentType == SignatureType.ES_A) {
            embedValidationData(signature);
        }

        return embedded;
    }

    /**
     * Builds on the existing store, adds the validation data for the container's last signature,
     * writes the catalog and closes with a document timestamp.
     */
    private void embedValidationData(PAdESSignature nextSig) throws SignatureException {

        COSDictionary certs = new COSDictionary();
        if (container.getDocumentSecurityStore() != null) {
            certs.addAll(container.getDocumentSecurityStore().getDss());
        }

        certs = collectRevocationInfo(getLastSignature(nextSig), certs);

        setDocumentSecurityStore(certs);
        initDocumentSecurityStore();
        addDocumentTimestamp();
    }

    /**
     * Takes the final entry of the container's signature list; an empty list would make the index
     * -1 and throw.
     */
    private PAdESSignature getLastSignature(PAdESSignature nextSig) {
        List<Signature> pSigs = nextSig.getContainer().getSignatures();
        return (PAdESSignature) pSigs.get(pSigs.size()-1);
    }

    /**
     * Gathers validation data for all of the container's signatures and saves the PDF without
     * adding a timestamp. Signatures whose level precedes ES_XL must succeed, or the exception
     * ends the step. Others are attempted only if they have no VRI record and their signer
     * certificate has not yet expired. A failure for one of those is only logged, so the step
     * still completes.
     */
    private void addValidationInfo() throws SignatureException {
        COSDictionary certs = new COSDictionary();
        if (container.getDocumentSecurityStore() != null) {
            certs.addAll(container.getDocumentSecurityStore().getDss());
        }

        for (Signature sig : signature.getContainer().getSignatures()) {
            PAdESSignature pSig = (PAdESSignature) sig;
            if (PAdESUtil.isPre(pSig.getSignatureType(), SignatureType.ES_XL)) {
                certs = collectRevocationInfo(pSig, certs);
            } else if (!pSig.hasVRI() && pSig.getSignerCertificate().getNotAfter().after(Calendar.getInstance())) {
                try {
                    certs = collectRevocationInfo(pSig, certs);
                } catch (SignatureException ex) {
                    logger.warn(STRINGS[11] +pSig.getPdfFieldName() +STRINGS[10], ex);
                }
            }
        }

        // The accumulated dictionary replaces the catalog entry as a whole;
        // initDocumentSecurityStore then replaces its own key on every call.
        setDocumentSecurityStore(certs);
        initDocumentSecurityStore();

        container.updatePDF();
    }

    /**
     * Puts the dictionary into the document catalog and flags the catalog as changed, so PDFBox
     * writes it in the next incremental save.
     */
    private void setDocumentSecurityStore(COSDictionary certs) {
        COSDictionary dict = container.document.getDocumentCatalog().getCOSObject();
        dict.setItem(STRINGS[13], certs);
        dict.setNeedToBeUpdated(true);
    }

    /**
     * Returns the hex SHA-1 of the signature dictionary's Contents, found by the signature's index
     * among the document's signature dictionaries. For one subfilter value the bytes are parsed as
     * a content info and re-encoded before hashing. Any failure, such as a missing entry or a bad
     * index, becomes a SignatureException that carries only the field name.
     */
    private String getSignatureDigest(PAdESSignature pSig) throws SignatureException {
        byte[] out = null;
        try{
            PDSignature sig = container.document.getSignatureDictionaries().get(pSig.index);
            COSDictionary dict = sig.getCOSObject();
            COSString contents = (COSString) dict.getDictionaryObject(COSName.CONTENTS);
            byte[] contentBytes = contents.getBytes();
            if (STRINGS[3].equals(dict.getCOSName(COSName.SUB_FILTER).getName())) {
                contentBytes = new EContentInfo(contentBytes).getEncoded();
            }
            out = DigestUtil.digest(DigestAlg.SHA1, contentBytes);
        } catch (Exception e) {
            throw new SignatureException(STRINGS[4] + pSig.pdfFieldName);
        }
        return StringUtil.toHexString(out);
    }

    /**
     * Builds a direct VRI dictionary that holds only the non-empty lists and nests it under the
     * signature digest as its key, ready to merge into a store's VRI records.
     */
    private COSDictionary createVriEntry(String signatureDigest, List<ECertificate> certs, List<ECRL> crls, List<EOCSPResponse> ocsps) {
        COSDictionary vri = new COSDictionary();
        vri.setDirect(true);

        if (certs != null && !certs.isEmpty()) {
            vri.setItem(STRINGS[14], PDFBoxUtil.createCOSArray(certs));
        }
        if (ocsps != null && !ocsps.isEmpty()) {
            vri.setItem(STRINGS[16], PDFBoxUtil.createCOSArray(ocsps));
        }
        if (crls != null && !crls.isEmpty()) {
            vri.setItem(STRINGS[15], PDFBoxUtil.createCOSArray(crls));
        }
        return createNamedDictionary(signatureDigest, vri);
    }

    /**
     * Wraps obj in a new dictionary under the single key name.
     */
    private COSDictionary createNamedDictionary(String name, COSDictionary obj) {
        COSDictionary dict = new COSDictionary();
        dict.setItem(name, obj);
        return dict;
    }

    /**
     * Replaces the catalog entry under this key with a fresh direct dictionary, holding a nested
     * dictionary with one name value and the integer 5. Direct objects are written inline rather
     * than as indirect references.
     */
    private void initDocumentSecurityStore() {
        COSDictionary vriDict = new COSDictionary();
        vriDict.setDirect(true);
        container.document.getDocumentCatalog().getCOSObject().setItem(STRINGS[9], vriDict);
        COSDictionary vriProp = new COSDictionary();
        vriProp.setDirect(true);
        vriDict.setItem(STRINGS[5], vriProp);
        vriProp.setName(STRINGS[7], STRINGS[8]);
        vriProp.setInt(STRINGS[6], 5);
    }

    /**
     * Adds document timestamp
     *
     * @throws tr.gov.norverix.uekae.esya.api.signature.SignatureException
     */
    public void addDocumentTimestamp() throws SignatureException {
        // A new signature dictionary typed as a document timestamp, dated now; its content comes
        // from the timestamp interface below.
        PDSignature docTS = new PDSignature();
        docTS.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
        docTS.setSubFilter(COSName.getPDFName(STRINGS[1]));
        docTS.setType(COSName.DOC_TIME_STAMP);
        docTS.setSignDate(Calendar.getInstance());
        // explicitly don't set any ByteRange here

        TSSignatureInterface tsssi = new TSSignatureInterface(container.getContext());
        try
        {
            // addSignature registers the timestamp and updatePDF persists it; an IOException from
            // either becomes a SignatureException with its cause kept.
            container.document.addSignature(docTS, tsssi);
            container.updatePDF();
        }
        catch (IOException e)
        {
            throw new SignatureException(STRINGS[2], e);
        }
   }

    /**
     * Returns a new store dictionary: the contents of certs plus this signature's validation data
     * and its VRI record. The signer certificate is first checked at the current time. If that
     * check throws, a timestamped signature is checked again at its timestamp time, and a
     * CertificateValidationException supplies its own status. Any other error is rethrown.
     */
    private COSDictionary collectRevocationInfo(PAdESSignature pSig, COSDictionary certs) throws SignatureException {
        ECertificate cert = pSig.getSignerCertificate();

        Context ctx = pSig.getContainer().getContext();

        CertRevocationInfoFinder finder = new CertRevocationInfoFinder(true);

        CertificateStatusInfo status = null;
        try {
            status = finder.validateCertificate(cert, CMSSigProviderUtil.toSignatureParameters(ctx),
                    Calendar.getInstance());
        } catch (CMSSignatureException ex) {
            if (pSig.isTimestamp()) {
                status = finder.validateCertificate(cert, CMSSigProviderUtil.toSignatureParameters(ctx),
                    pSig.getTimeStampTime());
            } else if (ex instanceof CertificateValidationException) {
                status = ((CertificateValidationException) ex).getCertStatusInfo();
            } else {
                throw new SignatureException(ex.getMessage(), ex);
            }
        }

        // Anything other than VALID stops collection, so no data is embedded for a certificate
        // that cannot be validated.
        if (status.getCertificateStatus() != CertificateStatus.VALID) {
            throw new SignatureException(STRINGS[12] + status.getDetailedMessage());
        }

        // A second finder built from the validated status supplies the chain certificates and the
        // revocation data found during that check.
        finder = new CertRevocationInfoFinder(status);
        List<ECertificate> chainCerts = finder.getCertificates();
        // Skips the first chain entry; because subList returns a view, adding to extraCerts below
        // also changes chainCerts.
        List<ECertificate> extraCerts = chainCerts.subList(1, chainCerts.size());
        List<ECRL> chainCrls = finder.getCRLs();
        List<EOCSPResponse> chainOcsp = PAdESUtil.wrap(finder.getOCSPs());

        Signer signerBes = ((CMSSignatureImpl)pSig.getUnderlyingObject()).getSigner();
        // Only the first signature timestamp attribute is used to fetch the timestamp
        // certificate's revocation values.
        List<EAttribute> pSigTSs = signerBes.getUnsignedAttribute(AttributeOIDs.id_aa_signatureTimeStampToken);
        if (pSigTSs != null && !pSigTSs.isEmpty()) {
            List<EAttribute> revVals = ((BES)signerBes).findTSCertificateRevocationValues(
                    pSigTSs.get(0), CMSSigProviderUtil.toSignatureParameters(ctx));
            List<ECertificate> tsCertVals = AttributeUtil.getCertificates(revVals);
            List<ECRL> tsCrlVals = AttributeUtil.getCRLs(revVals);
            List<EOCSPResponse> tsOcspVals = AttributeUtil.getOCSPResponses(revVals);

            //clear duplicates. let's have only new distinct val's
            tsCertVals.removeAll(extraCerts);
            // Removes from the timestamp values those already present in the chain lists, so only
            // the new ones are appended below.
            tsCrlVals.removeAll(chainCrls);
            tsOcspVals.removeAll(chainOcsp);

            extraCerts.addAll(tsCertVals);
            chainCrls.addAll(tsCrlVals);
            chainOcsp.addAll(tsOcspVals);
        }

        // A second deduplication pass, since the lists from the finder may themselves hold
        // repeats.
        extraCerts = PAdESUtil.removeDuplicates(extraCerts);
        chainCrls = PAdESUtil.removeDuplicates(chainCrls);
        chainOcsp = PAdESUtil.removeDuplicates(chainOcsp);

        // The VRI record is keyed by the SHA-1 digest of this signature's Contents, which ties the
        // validation data to this signature.
        COSDictionary vri = createVriEntry(getSignatureDigest(pSig), extraCerts, chainCrls, chainOcsp);

        // The store starts from the dictionary passed in, so successive calls accumulate
        // certificates, CRLs, OCSP responses and VRI records.
        DocSecurityStore store = new DocSecurityStore(certs);
        store.updateCertificates(extraCerts);
        store.updateCrls(chainCrls);
        store.updateOCSPs(chainOcsp);
        store.updateVRIRecords(vri);

        return store.getDss();
    }
}
