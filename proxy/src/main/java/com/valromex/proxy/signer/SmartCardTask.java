package com.valromex.proxy.signer;

import com.valromex.proxy.signer.bean.CertificateWrapper;
import com.valromex.proxy.signer.bean.SmartCardManager;

import java.util.List;

import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartOp;

/**
 * Looks for the smart card and reads its signer certificates.
 */
public class SmartCardTask {

    /**
     * The first reader holding a card, null when there is none.
     */
    public String askForTerminal() throws Exception {
        for (String terminal : SmartOp.getCardTerminals()) {
            if (SmartOp.isCardPresent(terminal)) {
                return terminal;
            }
        }
        return null;
    }

    public List<CertificateWrapper> doGetSignerCertificates() throws Exception {
        return SmartCardManager.INSTANCE.getSignerCertificates(askForTerminal());
    }
}
