package com.evsania.hcreditlow.model;

import java.io.Serializable;

/**
 * An agreement link: its title and the page that shows it.
 */
public class ProtocolInfo implements Serializable {
    public String name;
    public String url;

    public ProtocolInfo() {
    }

    public ProtocolInfo(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
