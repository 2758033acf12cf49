package com.valromex.proxy.signer.bean;

/**
 * A file sent as a multipart form part.
 */
public class AttachmentEnt {

    public String argName;
    public String filename;
    public String mimeType;
    public String base64Data;
}
