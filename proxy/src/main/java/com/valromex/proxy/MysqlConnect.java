package com.valromex.proxy;

import java.sql.Connection;
import java.sql.DriverManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connects to the office database fazil2.
 */
public class MysqlConnect {

    private static final Logger log = LoggerFactory.getLogger(MysqlConnect.class);

    /**
     * A connection as root with an empty password, null when none can be made.
     */
    public Connection connect(String host, String port) {
        try {
            return DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/fazil2", "root", "");
        } catch (Exception e) {
            log.error("Mysql connect failed {}:{}", host, port, e);
            return null;
        }
    }
}
