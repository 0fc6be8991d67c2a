/*
 * A credit note's id, amount and used flag, fixed at construction and read through getters;
 * nothing in the class changes used once it is set.
 */
package com.brivevio.modeles;

/**
 * A credit note: its number and its amount. A used one pays nothing more.
 */
public class TicketAvoir {

    private int id;
    private double amount;
    private boolean used;

    public TicketAvoir(int id, double amount, boolean used) {
        this.id = id;
        this.amount = amount;
        this.used = used;
    }

    public int getId() {
        return id;
    }

    public double getAmount() {
        return amount;
    }

    public boolean isUsed() {
        return used;
    }
}
