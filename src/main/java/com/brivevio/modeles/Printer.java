/*
 * A printer's id, name, host and port, fixed at construction; PrinterHelper opens its socket with
 * host and port, matches lines on the id and logs failures with the name.
 */
package com.brivevio.modeles;

public class Printer {

    private int id;
    private String name;
    private String host;
    private int port;

    public Printer(int id, String name, String host, int port) {
        this.id = id;
        this.name = name;
        this.host = host;
        this.port = port;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
