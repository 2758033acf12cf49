package com.valromex.proxy.signer.bean;

/**
 * A card type of the desktop configuration: its title and its PKCS#11 library.
 */
public class CardTypeBean {

    private final String title;
    private final String lib;

    public CardTypeBean(String title, String lib) {
        this.title = title;
        this.lib = lib;
    }
}
