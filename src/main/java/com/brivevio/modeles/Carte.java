/*
 * A value holding an id, a name and a ref_web, set once by the constructor and read through
 * getters; it has no setters.
 */
package com.brivevio.modeles;

public class Carte {

    private int id;
    private String name;
    private String ref_web;

    public Carte(int id, String name, String ref_web) {
        this.id = id;
        this.name = name;
        this.ref_web = ref_web;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRef_web() {
        return ref_web;
    }
}
