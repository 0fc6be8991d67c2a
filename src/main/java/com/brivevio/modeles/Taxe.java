/*
 * A tax's id, name and rate, set once by the constructor; the class has no getters.
 */
package com.brivevio.modeles;

public class Taxe {

    private int id;
    private String name;
    private double rate;

    public Taxe(int id, String name, double rate) {
        this.id = id;
        this.name = name;
        this.rate = rate;
    }
}
