/*
 * Builds the rows of the ticket list. Each row is a left label for the text and a right-aligned
 * label for the amount, both sized from the width given, and it stands for either a ticket line or
 * that line's discount. The row keeps the line's index as its user data, and a selected row gets a
 * highlight style class.
 */
package com.brivevio.components;

import com.brivevio.modeles.OptionTicket;
import com.brivevio.modeles.ProductTicket;
import com.brivevio.modeles.TicketLineInfo;
import com.brivevio.utils.Utils;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * A row of a ticket: a text on the left, an amount on the right. The index is the one of the
 * ticket line that the row shows.
 */
public class HBoxCell extends HBox {

    /**
     * The line: its units and name, with its options and carte products under it when details is
     * set, and its amount before discount.
     */
    public HBoxCell(TicketLineInfo line, int index, boolean details, double width, boolean selected) {
        // The amount is the unit price times the units, before any discount: a price of 4.50 with
        // 2 units shows the formatted 9.00.
        this(lineText(line, details), Utils.formatPrice(line.getPrice() * line.getUnit()), width, selected);
        setUserData(index);
    }

    /**
     * The discount of the line.
     */
    public HBoxCell(TicketLineInfo line, int index, double width, boolean selected) {
        this("   Remise", "-" + Utils.formatPrice(line.getDiscount()), width, selected);
        setUserData(index);
    }

    public HBoxCell(String text, String amount, double width, boolean selected) {
        Label label = new Label(text);
        label.setPrefWidth(width * 0.75);
        Label labelAmount = new Label(amount);
        // The two labels take 75% and 20% of the width, which leaves 5% as room between them.
        labelAmount.setPrefWidth(width * 0.2);
        labelAmount.setAlignment(Pos.CENTER_RIGHT);
        getChildren().addAll(label, labelAmount);
        if (selected) {
            getStyleClass().add("bg-f5a623");
        }
    }

    private static String lineText(TicketLineInfo line, boolean details) {
        StringBuilder text = new StringBuilder(Utils.formatUnit(line.getUnit()) + " x " + line.getName());
        if (details) {
            for (OptionTicket option : line.getListSupplements()) {
                text.append("\n   + ").append(option.getName());
            }
            for (ProductTicket product : line.getListProducts()) {
                text.append("\n   ").append(product.getName_product());
            }
        }
        return text.toString();
    }
}
