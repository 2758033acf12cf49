/*
 * Reads application settings from a DOM document held in a static field. initialize(Document)
 * stores the document, and each getter then queries it by tag name. Every getter returns null
 * while no document is set. Each also returns null, after printing the stack trace, when an
 * unexpected exception escapes its outer try. getElementsByTagName on the root matches elements at
 * any depth, not only direct children.
 */
package com.valromex.proxy.signer.misc;

import com.valromex.proxy.signer.bean.ApplicationBean;
import com.valromex.proxy.signer.bean.CardTypeBean;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Config {
	
	/**
	 * Set only by initialize(Document) and shared by all getters.
	 */
	private static Document document = null;

	private Config() {}
	
	/**
	 * Leaves the document untouched, so the getters keep returning null until the other overload
	 * is called.
	 */
	public static void initialize() {
	}
	
	public static void initialize(Document doc) {
		document = doc;
	}
	
	public static List<ApplicationBean> getAppLicationList(){
		if(document == null) return null;
		try {
			List<ApplicationBean> applicationList = new ArrayList<>();
			NodeList nodeList = document.getDocumentElement().getElementsByTagName("application");
			for (int temp = 0; temp < nodeList.getLength(); temp++) {
				Node nNode = nodeList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {			 
					Element element = (Element) nNode;		
					// If a child tag is missing, item(0) is null and getTextContent throws; this entry
					// is skipped and the others are kept.
					try {
						// When a child tag appears more than once, item(0) takes the first match
						// in document order.
						String title = element.getElementsByTagName("title").item(0).getTextContent();
						String validationEndpoint = element.getElementsByTagName("validation-endpoint").item(0).getTextContent();
						String securityTokenEndpoint = element.getElementsByTagName("sec-token-endpoint").item(0).getTextContent();
						String loginEndpoint = element.getElementsByTagName("login-endpoint").item(0).getTextContent();
						ApplicationBean application = new ApplicationBean(title, validationEndpoint, securityTokenEndpoint, loginEndpoint);
						applicationList.add(application);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}
			return applicationList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any other failure discards the partly built list instead of returning it.
		return null;
	}
	
	public static String getDataToSign() {
		if(document == null) return null;
		try {
			// Uses the first data-to-sign element's first child; a missing element throws inside
			// the try and gives null.
			Node node = document.getDocumentElement().getElementsByTagName("data-to-sign").item(0).getFirstChild();
			// Both text and CDATA nodes are CharacterData; an element or comment as the first
			// child falls through to null.
			if (node instanceof CharacterData) {
			    CharacterData cd = (CharacterData) node;
			    // Surrounding whitespace is removed, e.g. "\n  abc  \n" becomes "abc".
			    return cd.getData().trim();			    
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static List<String> getATRs(){
		if(document == null) return null;
		List<String> list = new ArrayList<>();
		try {
			NodeList nodeList = document.getDocumentElement().getElementsByTagName("atr");
			for (int temp = 0; temp < nodeList.getLength(); temp++) {
					// Text is added untrimmed, so whitespace around an ATR in the XML is kept in
					// the string.
					list.add(nodeList.item(temp).getTextContent());
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static List<CardTypeBean> getCardTypes() {
		if(document == null) return null;
		List<CardTypeBean> list = new ArrayList<>();
		try {
			NodeList nodeList = document.getDocumentElement().getElementsByTagName("card-type");
			for (int temp = 0; temp < nodeList.getLength(); temp++) {
				// The cast assumes every match is an Element, and entries with missing title or
				// lib attributes are still added.
				Element elem = (Element)nodeList.item(temp);
				list.add(new CardTypeBean(elem.getAttribute("title"), elem.getAttribute("lib")));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
