/*
 * Builds plain-text tickets for an order and hands each one to send, which opens a new socket to
 * the printer's host and port. printKitchenTickets splits the lines by printer, printOrder sends a
 * short reminder, and printRappelTickets writes the full customer ticket to a single printer. All
 * three start from the same header of table, covers and date. send appends three newlines, writes
 * the text as UTF-8 bytes and closes the socket.
 */
package com.brivevio.printer;

import com.brivevio.config.AppConfig;
import com.brivevio.modeles.Entete;
import com.brivevio.modeles.Payment;
import com.brivevio.modeles.Printer;
import com.brivevio.modeles.TicketInfo;
import com.brivevio.modeles.TicketLineInfo;
import com.brivevio.utils.Utils;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Prints plain text on the printers, each reached by a socket on its host and port. A printer
 * that cannot be reached is logged and skipped.
 */
public class PrinterHelper {

    /**
     * A row of dashes ending in a newline, printed between groups of kitchen lines and above and
     * below the line list of the customer ticket.
     */
    private static final String SEPARATOR = "--------------------------------\n";

    /**
     * Each printer gets the lines that are made at its post; a "next" line prints a separator.
     */
    public void printKitchenTickets(TicketInfo order, List<Printer> printers, List<TicketLineInfo> lines) {
        // Every printer gets a ticket, even one that none of the lines go to; that ticket then
        // holds only the header and any separators.
        for (Printer printer : printers) {
            StringBuilder text = new StringBuilder(header(order));
            for (TicketLineInfo line : lines) {
                // A next line adds a separator to every printer's ticket, so each post sees where
                // the first part of the order ends.
                if (line.isNext()) {
                    text.append(SEPARATOR);
                } else if (line.getId_printer() != null && line.getId_printer() == printer.getId()) {
                    text.append(Utils.formatUnit(line.getUnit())).append(" x ").append(line.getName()).append('\n');
                }
            }
            send(printer, text.toString());
        }
    }

    /**
     * A reminder of the order to each printer.
     */
    public void printOrder(TicketInfo order, List<Printer> printers) {
        for (Printer printer : printers) {
            // RECLAME goes on its own line ahead of the header, and none of the lines is printed.
            send(printer, "RECLAME\n" + header(order));
        }
    }

    /**
     * The customer ticket: the company's header when there is one, the lines, the total, the
     * payments of a paid order and the promo text of the settings.
     */
    public void printRappelTickets(TicketInfo order, Entete entete, long bipper, Printer printer) {
        StringBuilder text = new StringBuilder();
        // Without an Entete the ticket starts straight at the bipper line or at the table header.
        if (entete != null) {
            text.append(entete.getCompany()).append('\n').append(entete.getAdresse1()).append('\n')
                    .append(entete.getZipCode()).append(' ').append(entete.getCity()).append(' ')
                    .append(entete.getCountry()).append("\nSIRET ").append(entete.getSiret())
                    .append(" - NAF ").append(entete.getCodeNAF()).append("\nTVA ").append(entete.getIntraTVA())
                    .append('\n').append(entete.getType()).append(" N° ").append(entete.getId_order()).append('\n');
        }
        // A bipper of zero or less prints no bipper line.
        if (bipper > 0) {
            text.append("Bipper N° ").append(bipper).append('\n');
        }
        text.append(header(order)).append(SEPARATOR);
        for (TicketLineInfo line : order.getLines()) {
            // Separators are left out of the customer ticket, just as getTotalLines leaves them
            // out of the total.
            if (!line.isNext()) {
                // The amount is the line's getTotal: unit 2, price 4.50 and discount 1 print 8.0
                // through Utils.formatPrice.
                text.append(Utils.formatUnit(line.getUnit())).append(" x ").append(line.getName()).append("   ")
                        .append(Utils.formatPrice(line.getTotal())).append('\n');
            }
        }
        // TOTAL is the amount computed from the lines less the discount, not the stored total; the
        // discount itself gets no line of its own.
        text.append(SEPARATOR).append("TOTAL   ").append(order.printTotal()).append('\n');
        // Payments only appear once the order is marked paid, each showing its name and the amount
        // it pays, not the amount given.
        if (order.isPaid()) {
            for (Payment payment : order.getPayments()) {
                text.append(payment.getName()).append("   ").append(Utils.formatPrice(payment.getTotal())).append('\n');
            }
        }
        // Read again on every print; a missing or empty promo adds nothing to the ticket.
        String promo = AppConfig.props.getProperty("promo");
        if (promo != null && !promo.isEmpty()) {
            text.append('\n').append(promo).append('\n');
        }
        send(printer, text.toString());
    }

    private String header(TicketInfo order) {
        // A new SimpleDateFormat is built on each call; the date prints day first as dd/MM/yyyy,
        // followed by the 24-hour time as HH:mm.
        return "Table " + order.getNumTable() + " - " + order.getCouverts() + " couverts\n"
                + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(order.getCreated()) + "\n";
    }

    private void send(Printer printer, String text) {
        // One new socket per text, which try-with-resources closes right after the write.
        try (Socket socket = new Socket(printer.getHost(), printer.getPort())) {
            // Three newlines are added after every text, and the text is encoded as UTF-8, so
            // characters such as "°" go out as multibyte sequences.
            socket.getOutputStream().write((text + "\n\n\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            // The exception is logged, not thrown, so callers never learn that a print failed.
            Logger.getLogger(PrinterHelper.class.getName()).log(Level.SEVERE, "imprimante " + printer.getName(), ex);
        }
    }
}
