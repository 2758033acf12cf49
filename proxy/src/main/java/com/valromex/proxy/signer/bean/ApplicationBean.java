/*
 * Holds one application's title and three endpoint URLs, all fixed at construction; Transmitter
 * picks an application by its title, and LoginTask posts to its login endpoint.
 */
package com.valromex.proxy.signer.bean;

/**
 * An application of the portal's desktop configuration and its endpoints.
 */
public class ApplicationBean {

    private final String title;
    private final String validationEndpoint;
    private final String securityTokenEndpoint;
    private final String loginEndpoint;

    /**
     * All four arguments are strings in the field order shown, so swapping two still compiles and
     * sends requests to the wrong endpoint.
     */
    public ApplicationBean(String title, String validationEndpoint, String securityTokenEndpoint, String loginEndpoint) {
        this.title = title;
        this.validationEndpoint = validationEndpoint;
        this.securityTokenEndpoint = securityTokenEndpoint;
        this.loginEndpoint = loginEndpoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSecurityTokenEndpoint() {
        return securityTokenEndpoint;
    }

    public String getLoginEndpoint() {
        return loginEndpoint;
    }
}
