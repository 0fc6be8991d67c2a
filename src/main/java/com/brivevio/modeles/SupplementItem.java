/*
 * One item of a supplement, linked to it by id_supplement, with its own id, name, price and
 * ref_web; all five are set once by the constructor and each has a getter.
 */
package com.brivevio.modeles;

public class SupplementItem {

    private int id;
    private int id_supplement;
    private String name;
    private double price;
    private String ref_web;

    /**
     * id and id_supplement are adjacent ints, so passing them in the wrong order still compiles.
     */
    public SupplementItem(int id, int id_supplement, String name, double price, String ref_web) {
        this.id = id;
        this.id_supplement = id_supplement;
        this.name = name;
        this.price = price;
        this.ref_web = ref_web;
    }

    public int getId() {
        return id;
    }

    public int getId_supplement() {
        return id_supplement;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public String getRef_web() {
        return ref_web;
    }
}
