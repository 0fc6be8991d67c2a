/*
 * Lets the user pick a table and a number of covers inside MainController's view, then hands the
 * choice to the caisse view. init reads the inclusive table range from AppConfig and builds one
 * button per table number. addBlocsTables spreads the buttons over pages of 5 rows by 3 columns,
 * and lastPaneTables and nextPageTables move between these pages. A click records num_table and
 * highlights that button, while increaseCouvert and decreaseCouvert change num_couvert. Valider
 * requires both values to be non-zero before filling result and calling the caisse view's
 * setTable.
 */
package com.brivevio.controllers;

import com.brivevio.config.AppConfig;
import com.brivevio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class TableController {

    @FXML
    Label text_couvert;
    @FXML
    Label text_table;
    @FXML
    GridPane pane_table;
    @FXML
    GridPane pane_previous_next;
    @FXML
    Button btn_next;
    @FXML
    Button btn_previous;
    @FXML
    Button hide_pane_address;

    private MainController parentPane;
    private Stage stage;
    /**
     * Holds {table number, cover count, validated flag}. It starts as {0, 0, false}, and only
     * Valider changes it.
     */
    private Object[] result;
    /**
     * Passed unchanged to the caisse view's setTable when the table is validated.
     */
    private String nextView;

    // for tables sections
    private GridPane[] pane_blocs_tables;
    private List<Button> blocs_tables;
    /**
     * Each page holds 5 × 3 = 15 buttons.
     */
    private int MAX_ROWS_BLOCS = 5;
    private int MAX_COLUMNS_BLOCS = 3;
    /**
     * 0 means nothing chosen yet. init does not reset num_table or num_couvert, so they start at 0
     * only on a new instance.
     */
    private int num_table;
    private int num_couvert;
    private int FIRST_NUMBER_TABLE;
    private int LAST_NUMBER_TABLE;
    private int number_pages_tables;
    /**
     * Zero-based index of the page currently shown in pane_table.
     */
    private int page_tables;

    public void init(MainController controller, String nextView, Stage stage) {
        this.parentPane = controller;
        this.nextView = nextView;
        this.stage = stage;

        result = new Object[3];
        result[0] = 0;
        result[1] = 0;
        result[2] = false;

        blocs_tables = new ArrayList<>();

        text_table.setText("Table N° ");
        text_couvert.setText("0 Couvert");
        btn_previous.setText("<<");
        btn_next.setText(">>");
        Image imageRetour = new Image(getClass().getResourceAsStream("/images/retour.png"));
        hide_pane_address.setGraphic(new ImageView(imageRetour));

        // Falls back to 20 when the key is absent or empty. For example, first.number.table=5 and
        // number.tables=12 give tables 5 to 12.
        LAST_NUMBER_TABLE = (AppConfig.props.getProperty("number.tables") == null
                || AppConfig.props.getProperty("number.tables").isEmpty()) ? 20
                : Integer.parseInt(AppConfig.props.get("number.tables").toString());

        FIRST_NUMBER_TABLE = (AppConfig.props.getProperty("first.number.table") == null
                || AppConfig.props.getProperty("first.number.table").isEmpty()) ? 1
                : Integer.parseInt(AppConfig.props.get("first.number.table").toString());

        // The range must be set before this call, because loadTables loops over it.
        loadTables();

    }

    public void Valider() {
        // Both values must be non-zero, so a chosen table with 0 covers only shows the message and
        // leaves result untouched.
        if (num_table == 0 || num_couvert == 0) {
            Utils.showPopupMessage("Merci de choisir numero table et couvert", this.stage, Utils.COLOR_GREEN);
        } else {
            this.result[0] = num_table;
            this.result[1] = num_couvert;
            this.result[2] = true;
            validTable();
        }

    }

    /**
     * Leaves without touching result and reloads the caisse basket after showing the main view.
     */
    public void closePopUp() {
        parentPane.loadView(parentPane.getVIEW_MAIN(), true);
        parentPane.getVIEW_CAISSE().loadPanier();
    }

    public Object[] getResult() {

        return this.result;
    }

    //function for when valid table
    private void validTable() {
        parentPane.getVIEW_CAISSE().createList();
        parentPane.loadView(parentPane.getVIEW_MAIN(), true);
        // getResult returns the result array itself, so setTable receives the same array this
        // controller filled.
        parentPane.getVIEW_CAISSE().setTable(this.getResult(), this.nextView);
    }

    // for tables sections 
    private void loadTables() {
        pane_table.getChildren().clear();
        // A button takes a third of the screen width and a fifth of 70% of the screen height; a
        // 1200×800 screen gives 400×112.
        double width_bloc = getWidthPaneBloc() / MAX_COLUMNS_BLOCS;
        double height_bloc = getHeightPaneBloc() / MAX_ROWS_BLOCS;
        // The pane, the list and the navigation pane are cleared first so that reloading does not
        // add duplicate buttons.
        blocs_tables.clear();
        this.pane_previous_next.getChildren().clear();
        Button button_table;
        // Both ends are included, so 1 to 20 gives 20 buttons; if FIRST_NUMBER_TABLE is greater
        // than LAST_NUMBER_TABLE, no buttons and no pages are created.
        for (int i = FIRST_NUMBER_TABLE; i <= LAST_NUMBER_TABLE; i++) {
            button_table = new Button(String.valueOf(i));
            button_table.setPrefWidth(width_bloc);
            button_table.setPrefHeight(height_bloc);
            button_table.getStyleClass().add("bg-white");
            button_table.getStyleClass().add("border_gray");
            button_table.getStyleClass().add("text-black");
            button_table.getStyleClass().add("text-size-14");
            button_table.getStyleClass().add("border_black");
            // The table number is stored on the button so the one shared handler can tell which
            // table was clicked.
            button_table.getProperties().put("num_table", i);
            button_table.setOnAction(mEventHandlerTablesAction);
            blocs_tables.add(button_table);
        }

        addBlocsTables();
    }

    private double getHeightPaneBloc() {
        return Utils.getSize().getHeight() * 0.7;
    }

    private double getWidthPaneBloc() {
        return Utils.getSize().getWidth();
    }

    private void addBlocsTables() {
        System.out.println("blocs_orders.size() : " + blocs_tables.size());

        // Pages = ceil(buttons / 15): 20 buttons give 2 pages (15 + 5), 15 give 1 page, and 0 give
        // none.
        number_pages_tables = (int) Math.ceil((double) blocs_tables.size() / (MAX_ROWS_BLOCS * MAX_COLUMNS_BLOCS));
        pane_blocs_tables = new GridPane[number_pages_tables];
        for (int i = 0; i < number_pages_tables; i++) {
            pane_blocs_tables[i] = new GridPane();
            pane_blocs_tables[i].setVgap(2);
            pane_blocs_tables[i].setHgap(2);
            pane_blocs_tables[i].setAlignment(Pos.CENTER);
        }
        int index_bloc = 0;
        int row_bloc = 0;
        int column_bloc = 0;
        // Buttons fill each page left to right and top to bottom; the 15th button goes to row 4,
        // column 2, and the next one starts a new page.
        for (Button buttonItem : blocs_tables) {
            pane_blocs_tables[index_bloc].add(buttonItem, column_bloc, row_bloc);
            if (column_bloc < MAX_COLUMNS_BLOCS - 1) {
                column_bloc++;
            } else {
                if (row_bloc < MAX_ROWS_BLOCS - 1) {
                    row_bloc++;
                    column_bloc = 0;
                } else {
                    //used to go to next pane 
                    index_bloc++;
                    row_bloc = 0;
                    column_bloc = 0;
                }
            }

        }
        // Only the first page is shown; the next button is added only when a second page exists,
        // and no previous button appears on page 0.
        if (number_pages_tables > 0) {
            page_tables = 0;
            pane_table.add(pane_blocs_tables[page_tables], 0, 0);
            if (number_pages_tables > 1) {
                pane_previous_next.add(btn_next, 0, 0);
            }
        }
    }

    /**
     * Goes back one page. The previous button is shown unless the new page is the first, and the
     * next button always follows, in column 1 after previous or in column 0 alone.
     */
    public void lastPaneTables() {
        if (page_tables > 0) {
            page_tables--;
            pane_table.getChildren().clear();
            pane_table.add(pane_blocs_tables[page_tables], 0, 0);
            pane_previous_next.getChildren().clear();
            int i = 0;
            if (page_tables != 0) {
                pane_previous_next.add(btn_previous, i++, 0);
            }
            pane_previous_next.add(btn_next, i, 0);

        }
    }

    public void nextPageTables() {
        // Goes forward one page. Previous is always shown, and next is shown unless this is the
        // last page; with 2 pages, page 1 shows only previous.
        if (page_tables < number_pages_tables - 1) {
            page_tables++;
            pane_table.getChildren().clear();
            pane_table.add(pane_blocs_tables[page_tables], 0, 0);
            pane_previous_next.getChildren().clear();
            pane_previous_next.add(btn_previous, 0, 0);
            if (page_tables != number_pages_tables - 1) {
                pane_previous_next.add(btn_next, 1, 0);
            }
        }
    }
    /**
     * One handler shared by every table button, set in loadTables.
     */
    private EventHandler mEventHandlerTablesAction = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
            Button mButtonSource = (Button) event.getSource();
            // Ignores any source that has no num_table property.
            if (mButtonSource != null && mButtonSource.getProperties().get("num_table") != null) {
                num_table = (int) mButtonSource.getProperties().get("num_table");
                text_table.setText("Table N° " + num_table);
                // Every highlighted button on every page is turned back to white before the
                // clicked one is highlighted, so after a click only the clicked button can carry
                // bg_03c9a9.
                for (Button blocs_table : blocs_tables) {
                    if (blocs_table.getStyleClass().contains("bg_03c9a9")) {
                        blocs_table.getStyleClass().remove("bg_03c9a9");
                        blocs_table.getStyleClass().add("bg-white");
                    }
                }
                if (mButtonSource.getStyleClass().contains("bg-white")) {
                    mButtonSource.getStyleClass().remove("bg-white");
                    mButtonSource.getStyleClass().add("bg_03c9a9");
                }

            }

        }

    };

    public void increaseCouvert() {
        // There is no upper limit on the cover count.
        num_couvert++;
        // Singular for 0 and 1, plural above 1: "1 Couvert", "2 Couverts".
        String text = num_couvert > 1 ? " Couverts" : " Couvert";
        text_couvert.setText(num_couvert + text);

    }

    public void decreaseCouvert() {
        // The count never goes below 0.
        if (num_couvert > 0) {
            num_couvert--;
            String text = num_couvert > 1 ? " Couverts" : " Couvert";
            text_couvert.setText(num_couvert + text);
        }
    }
}
