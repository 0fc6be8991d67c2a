/*
 * Shows pending orders as a paged grid of buttons and runs the actions on the one the user
 * selects: take payment, print, send to the kitchen, reclaim, edit or cancel. The orders come from
 * one of two sources, chosen by localcommande: the local database through the Datalogic objects,
 * or a remote service on port 9095 at Utils.ip_address. loadOrders picks the source, fills orders
 * and rebuilds the grid through loadTable. chooseTable sets currentOrder and loadTable clears it,
 * so every action works on the last clicked button. init must run first because it creates the
 * DAOs and the collections that everything else uses.
 */
package com.brivevio.controllers;

import com.brivevio.builders.TicketParser;
import com.brivevio.config.AppConfig;
import com.brivevio.dao.DatalogicItems;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.dao.DatalogicSystem;
import com.brivevio.dao.DatalogicUsers;
import com.brivevio.modeles.Entete;
import com.brivevio.modeles.MarqueNFC;
import com.brivevio.modeles.Payment;
import com.brivevio.modeles.Permission;
import com.brivevio.modeles.Printer;
import com.brivevio.modeles.Product;
import com.brivevio.modeles.TicketAvoir;
import com.brivevio.modeles.TicketInfo;
import com.brivevio.modeles.TicketLineInfo;
import com.brivevio.modeles.User;
import com.brivevio.okhttp.UploadCommandService;
import com.brivevio.printer.PrinterHelper;
import com.brivevio.procaisse.MainApp;
import com.brivevio.utils.PaymentUtils;
import com.brivevio.utils.Utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.json.JSONObject;

/**
 * Acting as a PropertyChangeListener lets an outside event source trigger a refresh, but only in
 * remote mode.
 */
public class SuiviOrderController implements PropertyChangeListener {
    /**
     * Number of grid pages that loadTable computed; nextTable uses it as its upper bound.
     */
    private int numberPageTable;
    /**
     * *********************************************** Tickets
     * *******************************************************
     */
    private List<TicketInfo> orders;
    /**
     * Layout cursor used while filling the grid: indexTable is the page, and columnTable and
     * rowTable are the next free cell on it; widthTable and heightTable are the size of each cell.
     */
    private int indexTable, columnTable, rowTable, widthTable, heightTable;
    /**
     * One GridPane per page; only the page at pageTable is attached to pane_table at any time.
     */
    private GridPane[] panesTable;
    /**
     * Order buttons keyed by order id, so chooseTable can reset the highlight on all of them; if
     * two orders share an id, the later button replaces the earlier one in this map.
     */
    private HashMap<Integer, Button> btnTables;
    /**
     * A 3 by 4 grid, so tablesPerPage is 12.
     */
    private static int numberColumnTable = 3, numberRowTable = 4;
    private int tablesPerPage;
    /**
     * Builds the time part of the number for a sent order: at 14:05 the number becomes "T1405".
     */
    public final SimpleDateFormat timeFormatter = new SimpleDateFormat("HHmm");
    @FXML
    Button btn_reclame, btn_cancel, btn_maj, btn_print_kitchen, btn_print, btn_encaisser, localcmd_btn, globalcmd_btn, next_btn, previous_btn;
    @FXML
    GridPane pane_table;
    /**
     * Index of the page currently shown, from 0 to numberPageTable - 1.
     */
    private int pageTable;
    private MainController parentPane;
    private Stage stage;
    /**
     * ********************************* Ticket courant *********************************
     */
    private TicketInfo currentOrder;
    /**
     * Distinct target printers, rebuilt by prepareReclame or prepareTicketCuisine before each
     * print.
     */
    private List<Printer> printers;
    /**
     * Lines for the kitchen print, with an empty placeholder line wherever an order line has its
     * next flag set.
     */
    private List<TicketLineInfo> productToSend;
    /**
     * Mode flag. It starts true, so init loads the local orders first.
     */
    private boolean localcommande = true;
    private DatalogicOrders dlOrders;
    private DatalogicItems dlItems;
    private DatalogicSystem dlSystem;
    private DatalogicUsers dlUsers;

    /**
     * Sets up the controller. The fields must be assigned before loadOrders, because loadTable
     * uses btnTables and the DAOs.
     */
    public void init(MainController p, Stage s) {
        parentPane = p;
        stage = s;
        productToSend = new ArrayList<>();
        printers = new ArrayList<>();
        btnTables = new HashMap<>();
        dlOrders = new DatalogicOrders();
        dlItems = new DatalogicItems();
        dlSystem = new DatalogicSystem();
        dlUsers = new DatalogicUsers();
        tablesPerPage = numberColumnTable * numberRowTable;
        btn_reclame.setAlignment(Pos.CENTER);
        next_btn.setText(">>");
        previous_btn.setText("<<");
        // loadTable enables btn_encaisser whenever there are orders, so checkEncaisser has to run
        // afterwards to disable it again for users without the permission.
        loadOrders();
        checkEncaisser();

    }

    /**
     * Rebuilds the whole grid from orders and drops the current selection, so after any reload the
     * user must pick an order again.
     */
    public void loadTable() {
        currentOrder = null;
        pane_table.getChildren().clear();
        btnTables.clear();
        int sizeTables = orders.size();
        if (sizeTables > 0) {
            // Cell size comes from the screen size: on a 1200x800 screen a cell is 1200/3 = 400
            // wide and 800*0.6/4 = 120 high.
            widthTable = (int) Utils.getSize().getWidth() / numberColumnTable;
            heightTable = (int) (Utils.getSize().getHeight() * 0.6) / numberRowTable;
            // Pages are rounded up: 13 orders give ceil(13/12) = 2 pages.
            numberPageTable = (int) Math.ceil(sizeTables * 1.0 / tablesPerPage);
            panesTable = new GridPane[numberPageTable];
            indexTable = 0;
            rowTable = 0;
            columnTable = 0;
            for (int i = 0; i < numberPageTable; i++) {
                panesTable[i] = new GridPane();
                panesTable[i].setHgap(2.0);
                panesTable[i].setVgap(2.0);
            }
            for (TicketInfo order : orders) {
                String name, color;
                // A table number of 0 marks an order without a table, labelled "CMD" plus its
                // order number and given a different style class.
                if (order.getNumTable() != 0) {
                    name = "Table " + order.getNumTable() + "\n" + order.printTotalOrder();
                    color = "bg-4a90e2";
                } else {
                    name = "CMD" + order.getNumero_order() + "\n" + order.printTotalOrder();
                    color = "bg-c91ead";
                }
                Button btnTable = new Button(name);
                btnTable.setPrefWidth(widthTable);
                btnTable.setPrefHeight(heightTable);
                btnTable.setWrapText(true);
                btnTable.getStyleClass().add(color);
                // Keeps the button's base style class in its properties so chooseTable can put it
                // back after removing the highlight class.
                btnTable.getProperties().put("color", color);
                btnTable.getStyleClass().add("text-size-12");
                btnTables.put(order.getId(), btnTable);
                btnTable.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        try {
                            chooseTable(btnTable, order);
                        } catch (SQLException ex) {
                            Logger.getLogger(SuiviOrderController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });

                // Fills cells row by row, and nextStep_Table moves the cursor on to the next cell
                // or page.
                panesTable[indexTable].add(btnTable, columnTable, rowTable);
                nextStep_Table();
            }
            // Fills the rest of the last page with empty bordered buttons. With 13 orders the
            // cursor stops at page 1, row 0, column 1, so 11 empty buttons are added. When the
            // count is an exact multiple of 12, indexTable equals numberPageTable and this block
            // is skipped, so the array is never indexed past its end.
            if (indexTable < numberPageTable) {
                while (rowTable < numberRowTable && columnTable < numberColumnTable) {
                    Button btnEmpty = new Button();
                    btnEmpty.setPrefWidth(widthTable);
                    btnEmpty.setPrefHeight(heightTable);
                    btnEmpty.getStyleClass().add("border_4a90e2");
                    panesTable[indexTable].add(btnEmpty, columnTable, rowTable);
                    if (columnTable < numberColumnTable - 1) {
                        columnTable++;
                    } else {
                        rowTable++;
                        columnTable = 0;
                    }
                }
            }
            // Always opens on the first page after a reload.
            pageTable = 0;
            pane_table.add(panesTable[pageTable], 0, 0);
            btn_reclame.setDisable(false);
            btn_cancel.setDisable(false);
            btn_maj.setDisable(false);
            btn_print.setDisable(false);
            btn_encaisser.setDisable(false);
            btn_print_kitchen.setDisable(false);
        } else {
            Label messageTable = new Label("Aucune commande en attente");
            messageTable.setAlignment(Pos.CENTER);
            messageTable.getStyleClass().add("text-white");
            messageTable.getStyleClass().add("text-size-20");
            pane_table.add(messageTable, 0, 0);
            btn_reclame.setDisable(true);
            btn_cancel.setDisable(true);
            btn_maj.setDisable(true);
            btn_print.setDisable(true);
            btn_print_kitchen.setDisable(true);
            btn_encaisser.setDisable(true);

        }
        // The paging buttons appear only when there are more than 12 orders.
        if (tablesPerPage < sizeTables) {
            previous_btn.setVisible(true);
            next_btn.setVisible(true);
        } else {
            previous_btn.setVisible(false);
            next_btn.setVisible(false);
        }
    }

    /**
     * Moves the cursor across the row, then down; after the last cell (column 2, row 3) it goes to
     * cell (0,0) of the next page.
     */
    private void nextStep_Table() {
        if (columnTable == numberColumnTable - 1 && rowTable == numberRowTable - 1) {
            indexTable++;
            rowTable = 0;
            columnTable = 0;
        } else {
            if (columnTable < numberColumnTable - 1) {
                columnTable++;
            } else {
                rowTable++;
                columnTable = 0;
            }
        }
    }

    /**
     * bouton encaisser
     */
    public void encaisser() {
        // Needs a selected order that has at least one line. Note that loadTable does not reset
        // the enabled state of this button.
        if (currentOrder != null && currentOrder.getLinesCount() > 0) {
            // An order with a positive total opens the payment view. An order with a total of zero
            // or less is settled at once as a cash payment of that total.
            if (currentOrder.getTotalLines() > 0d) {
                showViewPayment(false);
            } else {
                encaisserOrder(null, null);
            }
        }
    }

    /**
     * bouton mise à jour
     */
    public void updateOrder() {
        // Shows the main view first and then gives the order to the caisse view to edit; the order
        // keeps the lines that chooseTable loaded.
        if (currentOrder != null) {
            parentPane.loadView(parentPane.getVIEW_MAIN(), true);
            System.out.println("lines size : " + currentOrder.getLines().size());
            parentPane.getVIEW_CAISSE().loadMAJOrder(currentOrder);
        }
    }

    /**
     * Collects the distinct printers of the products on the order's lines, skipping lines with the
     * next flag. Products that are not found, have printer id -1, or whose printer cannot be found
     * are skipped. An SQL error is logged and the loop moves on to the next line. currentOrder
     * must not be null.
     */
    public void prepareReclame() {
        printers.clear();
        Product productTmp;
        for (TicketLineInfo line : currentOrder.getLines()) {
            if (!line.isNext()) {
                try {
                    productTmp = dlItems.getProductById(line.getProduct());
                    if (productTmp != null && productTmp.getPrinterID() != -1) {
                        Printer printerTmp = dlItems.getPrinterById(productTmp.getPrinterID());
                        if (printerTmp == null) {
                            continue;
                        }
                        // Checks for a duplicate by printer id with a linear scan, so each printer
                        // is added only once.
                        int found = -1;
                        for (Printer printer : printers) {
                            if (printer.getId() == printerTmp.getId()) {
                                found = 1;
                            }
                        }
                        if (found == -1) {
                            printers.add(printerTmp);
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(SuiviOrderController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    public void reclameOrder() {
        if (currentOrder != null) {
            prepareReclame();
            PrinterHelper printer = new PrinterHelper();
            printer.printOrder(currentOrder, printers);
        }
    }

    /**
     * imprimer
     */
    public void print() {
        // Prints a reminder ticket of the selected order on the caisse printer. The header is
        // built only when company details exist; otherwise a null header is passed. In local mode
        // the order is also sent to the remote service and marked as sent with the returned
        // reference.
        try {
            if (currentOrder != null) {
                MarqueNFC marqueNF = dlItems.getMarqueNF();
                Entete enteteTicket = null;
                if (marqueNF != null) {
                    enteteTicket = new Entete("", "0", Utils.SOFT_VERSION, 0, marqueNF.getCompany(), marqueNF.getAdresse1(), marqueNF.getZipCode(), marqueNF.getCity(), marqueNF.getCountry(), marqueNF.getSiret(), marqueNF.getCodeNAF(), marqueNF.getIntraTVA(), currentOrder.getCreated(), "Commande", currentOrder.getLinesCount(), currentOrder.getId(), "pending", "");
                }
                Printer printerCaisse = dlSystem.getPrinter();
                if (printerCaisse != null) {
                    PrinterHelper printer = new PrinterHelper();
                    printer.printRappelTickets(currentOrder, enteteTicket, 0L, printerCaisse);
                }
                if (localcommande) {
                    // When sendOrder returns null, the order is not marked as sent, but the list
                    // is still reloaded, which clears the selection.
                    String ref_synchro = sendOrder();
                    if (ref_synchro != null) {
                        dlOrders.sentOrder(currentOrder, ref_synchro);
                    }
                    loadOrders();
                }
            }
        } catch (SQLException | IOException e) {
            Utils.showPopupMessage("Une erreur s'est produite.", stage, Utils.COLOR_RED);
        }

    }

    /**
     * bouton annuler
     */
    public void cancelOrder() {
        if (currentOrder != null) {
            try {
                // Opens the cancel screen inside the main pane. loadAfterCancel later uses
                // currentOrder, so the selection must still be set when it runs.
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_cancel.fxml"));
                Pane rootNode = loader.load();
                rootNode.setPrefHeight(Utils.getSize().getHeight() * 0.9);
                rootNode.setPrefWidth(Utils.getSize().getWidth());
                final CancelController controller = loader.getController();
                Scene scenePop = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight() * 0.9);
                scenePop.getStylesheets().add("/styles/Styles.css");
                controller.init(parentPane);
                parentPane.loadView(rootNode, true);
            } catch (IOException e) {
            }

        }
    }

    /**
     * Cancels the selected order with the given reason. In local mode the database update counts
     * as success unless it throws. In remote mode success means the service answered with error
     * "OK". The list is reloaded only on success.
     */
    public void loadAfterCancel(String raison) {
        boolean cancel_valid = true;
        try {
            if (localcommande) {
                dlOrders.cancelOrderPending(currentOrder, raison);
            } else {
                cancel_valid = cancelOrderById(currentOrder, raison);
            }
            if (cancel_valid) {
                loadOrders();
                Utils.showPopupMessage("Commande annulé.", MainApp.stageMain, Utils.COLOR_GREEN);
            } else {
                Utils.showPopupMessage("Une erreur s'est produite.", MainApp.stageMain, Utils.COLOR_RED);
            }
        } catch (SQLException | IOException e) {
            Utils.showPopupMessage("Une erreur s'est produite.", MainApp.stageMain, Utils.COLOR_RED);
        }
    }

    /**
     * Swaps in the next stored page grid. The pages are not rebuilt, so the highlight on the
     * selected order stays as the user pages back and forth.
     */
    public void nextTable() {
        if (pageTable < (numberPageTable - 1)) {
            pageTable++;
            pane_table.getChildren().clear();
            pane_table.add(panesTable[pageTable], 0, 0);
        }
    }

    public void previousTable() {
        if (pageTable > 0) {
            pageTable--;
            pane_table.getChildren().clear();
            pane_table.add(panesTable[pageTable], 0, 0);
        }
    }

    /**
     * Makes the clicked order current. In local mode its lines are loaded from the database, and
     * the pay button follows the user's permission. In remote mode paying is always disabled.
     * Every button then gets its base style back, and only the clicked one gets the highlight
     * class bg-f5a623.
     */
    private void chooseTable(Button button, TicketInfo order) throws SQLException {
        currentOrder = order;
        if (localcommande) {
            List<TicketLineInfo> lines = dlOrders.loadLines(currentOrder.getId());
            currentOrder.setLines(lines);
            checkEncaisser();
        } else {
            btn_encaisser.setDisable(true);
        }
        for (Button btn : btnTables.values()) {
            if (btn.getStyleClass().contains("bg-f5a623")) {
                btn.getStyleClass().remove("bg-f5a623");
            }
            String color = (String) btn.getProperties().get("color");
            if (!btn.getStyleClass().contains(color)) {
                btn.getStyleClass().add(color);
            }
        }
        String baseColor = (String) button.getProperties().get("color");
        if (button.getStyleClass().contains(baseColor)) {
            button.getStyleClass().remove(baseColor);
        }
        if (!button.getStyleClass().contains("bg-f5a623")) {
            button.getStyleClass().add("bg-f5a623");
        }
    }

    /**
     * Expects results[0] to be the payment list, results[1] a Boolean saying whether the payment
     * was confirmed, and results[2] the TicketAvoir map. The casts are unchecked, so other types
     * fail with a ClassCastException. When results[1] is false, nothing happens.
     */
    void loadAfterPayment(Object[] results) {
        if ((boolean) results[1]) {
            List<Payment> paymentInfo = (List<Payment>) results[0];
            Map<Integer, TicketAvoir> ticketsAvoirs = (Map<Integer, TicketAvoir>) results[2];
            encaisserOrder(paymentInfo, ticketsAvoirs);
        }
    }

    /**
     * Marks the selected order as paid. A null paymentList means the zero-total path, which
     * records one "Espece" payment whose two amounts both equal the line total. The payments and
     * the paid flag are set on the order before paidOrder stores it. Then the receipt is printed
     * and the list reloaded.
     */
    public void encaisserOrder(List<Payment> paymentList, Map<Integer, TicketAvoir> ticketAvoirMap) {
        try {
            List<Payment> paymentsTosave;
            if (paymentList != null) {
                paymentsTosave = PaymentUtils.getPaymentToSave(paymentList, ticketAvoirMap,dlOrders);
            } else {
                paymentsTosave = new ArrayList<>();
                paymentsTosave.add(new Payment("Espece", currentOrder.getTotalLines(), currentOrder.getTotalLines()));
            }
            currentOrder.setPayments(paymentsTosave);
            currentOrder.setPaid(true);
            dlOrders.paidOrder(currentOrder);
            printCaisse();
            loadOrders();
        } catch (SQLException ex) {
            Logger.getLogger(SuiviOrderController.class.getName()).log(Level.SEVERE, null, ex);
            Utils.showPopupMessage("Une erreur s'est produite.", MainApp.stageMain, Utils.COLOR_RED);
        }
    }

    /**
     * Loads the payment view into the main pane and passes it the order's total. This class
     * receives the result through loadAfterPayment.
     */
    private void showViewPayment(boolean separe) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_payment.fxml"));
            Pane rootNode = loader.load();
            rootNode.setPrefHeight(Utils.getSize().getHeight() * 0.9);
            rootNode.setPrefWidth(Utils.getSize().getWidth());
            final PaymentController controller = loader.getController();
            Scene scenePop = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight() * 0.9);
            scenePop.getStylesheets().add("/styles/Styles.css");
            controller.init(parentPane, separe, currentOrder.getTotal(), currentOrder, false, false);
            parentPane.loadView(rootNode, true);
        } catch (IOException e) {
        }
    }

    /**
     * Prints the receipt of the selected order on the caisse printer with the same header as
     * print, but sends nothing. An SQL error is only logged.
     */
    public void printCaisse() {
        if (currentOrder != null) {
            try {
                MarqueNFC marqueNF = dlItems.getMarqueNF();
                Entete enteteTicket = null;
                if (marqueNF != null) {
                    enteteTicket = new Entete("", "0", Utils.SOFT_VERSION, 0, marqueNF.getCompany(), marqueNF.getAdresse1(), marqueNF.getZipCode(), marqueNF.getCity(), marqueNF.getCountry(), marqueNF.getSiret(), marqueNF.getCodeNAF(), marqueNF.getIntraTVA(), currentOrder.getCreated(), "Commande", currentOrder.getLinesCount(), currentOrder.getId(), "pending", "");
                }
                Printer printerCaisse = dlSystem.getPrinter();
                if (printerCaisse != null) {
                    System.out.println("payments size : " + currentOrder.getPayments().size());
                    PrinterHelper printer = new PrinterHelper();
                    printer.printRappelTickets(currentOrder, enteteTicket, 0L, printerCaisse);
                }
            } catch (SQLException ex) {
                Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Reads the pending orders from the local database. The print button reads "Envoyer" because
     * print also sends the order in this mode.
     */
    public void loadOrdersLocal() {
        try {
            orders = dlOrders.loadTicketAttenteTable();
            loadTable();
            localcommande = true;
            selectColor(localcmd_btn);
            deselectColor(globalcmd_btn);
            btn_print.setText("Envoyer");
        } catch (SQLException e) {
            Utils.showPopupMessage("Une erreur s'est produite.", MainApp.stageMain, Utils.COLOR_RED);
        }
    }

    /**
     * Fetches the orders from the remote service before drawing them. If the fetch throws, the
     * grid and the mode flag stay as they were. verifyOrders runs only after the grid has been
     * drawn.
     */
    public void loadOrdersWS() {
        try {
            synchronizeOrdersBack();
            loadTable();
            localcommande = false;
            selectColor(globalcmd_btn);
            deselectColor(localcmd_btn);
            btn_print.setText("Imprimer");
            verifyOrders();
        } catch (IOException e) {
            Utils.showPopupMessage("Erreur de connexion.", MainApp.stageMain, Utils.COLOR_RED);
        } catch (SQLException e) {
            Utils.showPopupMessage("Une erreur s'est produite.", MainApp.stageMain, Utils.COLOR_RED);
        }
    }

    /**
     * Reloads from whichever source is active; called after every action that changes orders.
     */
    public void loadOrders() {
        if (localcommande) {
            loadOrdersLocal();
        } else {
            loadOrdersWS();
        }
    }

    /**
     * Marks a source button as active by swapping its style class; calling it again changes
     * nothing.
     */
    private void selectColor(Button a) {
        if (a.getStyleClass().contains("bg-5546a4")) {
            a.getStyleClass().remove("bg-5546a4");
        }
        if (!a.getStyleClass().contains("bg-03b598")) {
            a.getStyleClass().add("bg-03b598");
        }
    }

    /**
     * Reverse of selectColor; also has no effect when called twice.
     */
    private void deselectColor(Button a) {
        if (a.getStyleClass().contains("bg-03b598")) {
            a.getStyleClass().remove("bg-03b598");
        }
        if (!a.getStyleClass().contains("bg-5546a4")) {
            a.getStyleClass().add("bg-5546a4");
        }
    }

    /**
     * Posts the selected order, as JSON with a number such as "T1405", to items/sendOrder. It
     * returns ref_synchro only when the response field error is "OK". It returns null when the
     * order has no lines, when no IP address is set, when the answer is not "OK", or after a
     * connection error, which is shown as a popup.
     */
    private String sendOrder() throws IOException {
        if (currentOrder.getLines().size() > 0) {
            try {
                String num_order = "T" + timeFormatter.format(new Date());
                TicketParser ticketParser = new TicketParser();
                JSONObject jsonTicket = ticketParser.parseTicket(currentOrder, num_order);
                UploadCommandService uploadCommandService = new UploadCommandService();
                if (Utils.ip_address != null) {
                    String url = "http://" + Utils.ip_address + ":9095/items/sendOrder";
                    String reponse = uploadCommandService.uploadCommand(url, jsonTicket.toString());
                    JSONObject jsonResponse = new JSONObject(reponse);
                    System.out.println("jsonResponse.getString(error)" + jsonResponse.getString("error"));
                    return (jsonResponse.getString("error").equals("OK")) ? jsonResponse.getString("ref_synchro") : null;
                }
            } catch (IOException e) {
                Utils.showPopupMessage("Erreur de connexion.", MainApp.stageMain, Utils.COLOR_RED);
            }
        }
        return null;
    }

    private void synchronizeOrdersBack() throws IOException, SQLException {
        // Uses the configured name.tabletto value as the last path segment, or the literal text
        // "null" when it is missing or empty.
        String host_name = ((AppConfig.props.get("name.tabletto") != null) && (!AppConfig.props.get("name.tabletto").toString().isEmpty())) ? AppConfig.props.get("name.tabletto").toString() : "null";
        String url_base = "http://" + Utils.ip_address + ":9095/items/listOrders/" + host_name;
        URL url = new URL(url_base);
        URLConnection urlConn = url.openConnection();
        // Reads the whole response body and joins its lines without separators before parsing it
        // as JSON.
        InputStream inputStream = urlConn.getInputStream();
        InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuilder response = new StringBuilder();
        String sResponse;
        while ((sResponse = bufferedReader.readLine()) != null) {
            response.append(sResponse);
        }
        bufferedReader.close();
        JSONObject data = new JSONObject(response.toString());
        // Any error value other than "OK" gives an empty list, so the grid shows "Aucune commande
        // en attente".
        if (data.getString("error").equals("OK")) {
            orders = TicketParser.getOrders(data, dlItems, dlOrders,dlUsers);
        } else {
            orders = new ArrayList<>();
        }
    }

    /**
     * Sends the order id and the reason to items/cancelOrder and returns true only when error is
     * "OK". I/O errors are passed up to loadAfterCancel.
     */
    private boolean cancelOrderById(TicketInfo order, String reason_cancel) throws IOException {
        JSONObject jsonCancel = new JSONObject();
        jsonCancel.put("id_order", order.getId());
        jsonCancel.put("reason_cancel", reason_cancel);
        UploadCommandService uploadCommandService = new UploadCommandService();
        String url = "http://" + Utils.ip_address + ":9095/items/cancelOrder";
        String reponse = uploadCommandService.uploadCommand(url, jsonCancel.toString());
        JSONObject jsonResponse = new JSONObject(reponse);
        return jsonResponse.getString("error").equals("OK");
    }

    /**
     * Depends on Utils.user being set before the view loads.
     */
    private void checkEncaisser() {
        if (!hasEncaisserPermission(Utils.user)) {
            btn_encaisser.setDisable(true);
        } else {
            btn_encaisser.setDisable(false);
        }
    }

    private boolean hasEncaisserPermission(User currentUser) {
        for (Permission permission : currentUser.getPermissions()) {
            // Permission ids are stored as strings. Paying is allowed only when one of them parses
            // to 5, and an id that is not a number throws NumberFormatException.
            if (Integer.parseInt(permission.getId()) == 5) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (!localcommande)
        {
            loadOrdersWS();
        }
    }

    /**
     * Rebuilds the printers and the lines to send, then hands them to the printer helper with the
     * selected order.
     */
    public void printKitchen() {
        if (currentOrder != null) {
            prepareTicketCuisine();
            PrinterHelper printer = new PrinterHelper();
            printer.printKitchenTickets(currentOrder, printers, productToSend);
        }
    }

    /**
     * Same printer collection as prepareReclame, but it also tags each printable line with its
     * printer id and queues it. A line is queued even when its printer record is missing. Each
     * line with the next flag becomes a blank line with the next flag, so the printed lines keep
     * their positions.
     */
    private void prepareTicketCuisine() {
        printers.clear();
        productToSend.clear();
        for (TicketLineInfo line : currentOrder.getLines()) {
            if (!line.isNext()) {
                try {
                    Product productTmp = dlItems.getProductById(line.getProduct());
                    if (productTmp != null && productTmp.getPrinterID() != -1) {
                        line.setId_printer(productTmp.getPrinterID());
                        productToSend.add(line);
                        Printer printerTmp = dlItems.getPrinterById(productTmp.getPrinterID());
                        if (printerTmp != null) {
                            int found = -1;
                            for (Printer printer : printers) {
                                if (printer.getId() == printerTmp.getId()) {
                                    found = 1;
                                }
                            }
                            if (found == -1) {
                                printers.add(printerTmp);
                            }
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                TicketLineInfo linePrevious = new TicketLineInfo();
                linePrevious.setNext(true);
                productToSend.add(linePrevious);
            }
        }
    }
    /**
     * Fetches the orders waiting for verification, records them through dlOrders.verifyOrders, and
     * when there are any, posts the same payload back as confirmation. Any exception, parsing
     * included, ends up as a connection-error popup.
     */
    private void verifyOrders() {
        try {
            String host_name = ((AppConfig.props.get("name.tabletto") != null) && (!AppConfig.props.get("name.tabletto").toString().isEmpty())) ? AppConfig.props.get("name.tabletto").toString() : "null";
            String url_base = "http://" + Utils.ip_address + ":9095/items/listOrdersToVerify/" + host_name;
            URL url = new URL(url_base);
            URLConnection urlConn = url.openConnection();
            InputStream inputStream = urlConn.getInputStream();
            InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(reader);
            StringBuilder response = new StringBuilder();
            String sResponse;
            while ((sResponse = bufferedReader.readLine()) != null) {
                response.append(sResponse);
            }
            bufferedReader.close();
            JSONObject data = new JSONObject(response.toString());
            if(data.getString("error").equals("OK"))
            {
                // This local list hides the field with the same name, so the displayed orders are
                // not changed.
                List<TicketInfo> orders = TicketParser.getOrders(data, dlItems, dlOrders,dlUsers);
                dlOrders.verifyOrders(orders);
                if(orders.size()>0)
                {
                    sendVerifiedOrders(data);
                    
                }
            }
        } catch (Exception e) {
            Utils.showPopupMessage("Erreur de connexion.", MainApp.stageMain, Utils.COLOR_RED);
        }
    }
     /**
      * Posts the received JSON unchanged to items/verifyOrders and ignores the response. Nothing
      * is sent when no IP address is set.
      */
     private void sendVerifiedOrders(JSONObject jsonOrders) {
        try {
            UploadCommandService uploadCommandService = new UploadCommandService();
            if (Utils.ip_address != null) {
                String url = "http://" + Utils.ip_address + ":9095/items/verifyOrders";
                 uploadCommandService.uploadCommand(url, jsonOrders.toString());
            }
        } catch (IOException e) {
            Utils.showPopupMessage("Erreur de connexion.", MainApp.stageMain, Utils.COLOR_RED);
        }
    }
}
