/*
 * Builds a ticket of three lines and checks the printed total and discount with no ticket
 * discount, then a percentage, then an amount. The line helper varies only unit count, price and
 * line discount.
 */
package com.brivevio.modeles;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class TicketInfoTest {

    private static TicketLineInfo line(double unit, double price, double discount) {
        return new TicketLineInfo(0, new Product(1, "Burger", price, 1, -1, "P1"), unit, price, null, false, null,
                discount, null, null, null, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }

    @Test
    void totalSumsTheLinesButNextOnesLessTheDiscount() {
        TicketInfo ticket = new TicketInfo();
        TicketLineInfo next = line(1, 100, 0);
        next.setNext(true);
        ticket.getLines().add(line(2, 8, 1));
        ticket.getLines().add(next);
        ticket.getLines().add(line(1, 5, 0));
        // The expected value leaves out the 100 line flagged next: 2 × 8 = 16, less the line
        // discount 1, plus 5 gives 20.
        assertEquals("20.00 €", ticket.printTotal());
        ticket.setDiscount(10);
        ticket.setType_discount("pourcentage");
        // 10 % of 20 is 2, which printDiscount shows and the total loses; the type is then
        // switched before the value, so 2.5 is taken as an amount.
        assertEquals("18.00 €", ticket.printTotal());
        assertEquals("2.00 €", ticket.printDiscount());
        ticket.setType_discount("montant");
        ticket.setDiscount(2.5);
        assertEquals("17.50 €", ticket.printTotal());
    }
}
