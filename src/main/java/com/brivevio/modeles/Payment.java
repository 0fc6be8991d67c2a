/*
 * One payment's name, total and given amount, set once by the constructor and read through
 * getters; PrinterHelper prints the name and total of each payment on a paid order.
 */
package com.brivevio.modeles;

/**
 * One payment of an order: its mean (Espece, Carte, Avoir), the amount it pays and the amount
 * given, which is more than the total when change is due.
 */
public class Payment {

    private String name;
    private double total;
    private double given;

    public Payment(String name, double total, double given) {
        this.name = name;
        this.total = total;
        this.given = given;
    }

    public String getName() {
        return name;
    }

    public double getTotal() {
        return total;
    }

    public double getGiven() {
        return given;
    }
}
