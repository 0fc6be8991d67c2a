/*
 * Builds one test world shared by every subclass. It has a temporary home for the settings and the
 * SQLite database, the till server loaded from stubs/catalogue.json, and two socket listeners that
 * capture printed text. It runs one synchronisation and starts the program on its own JavaFX
 * stage. The helpers run every UI read and action on the FX thread through fx. Tests can then
 * press buttons and fill fields as a user would, and check the outcome through the database, the
 * captured print output and the open popups.
 */
package com.brivevio.controllers;

import com.brivevio.dao.DatalogicItems;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.dao.DatalogicUsers;
import com.brivevio.modeles.Product;
import com.brivevio.modeles.TicketInfo;
import com.brivevio.modeles.TicketLineInfo;
import com.brivevio.procaisse.MainApp;
import com.brivevio.services.SyncService;
import com.brivevio.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;

import tillserver.TillServer;

/**
 * What the tests share, started once: a new user.home for the settings and the database, the till
 * server's stand-in, synchronised once, two printers listening on 9100 and 9101, and the program
 * started on its own stage with the user who may take payments.
 */
public abstract class FxTest {

    /**
     * Once set, the field is non-null, so later test classes skip the setup. A test that stops the
     * server must start a new one and store it here.
     */
    protected static HttpServer server;
    /**
     * Index 0 collects port 9100 and index 1 collects port 9101. StringBuffer is used because
     * printer threads append while the test thread reads and clears.
     */
    private static final StringBuffer[] printed = {new StringBuffer(), new StringBuffer()};

    @BeforeAll
    public static void startTabletto() throws Exception {
        // Platform.startup can run only once per JVM, so the whole setup is guarded by the server
        // field.
        if (server != null) {
            return;
        }
        // Must come before anything touches the settings or the database, so that the program's
        // files land in the temporary directory.
        System.setProperty("user.home", Files.createTempDirectory("tabletto").toString());
        server = TillServer.start("stubs/catalogue.json");
        for (int i = 0; i < 2; i++) {
            ServerSocket printer = new ServerSocket(9100 + i);
            StringBuffer text = printed[i];
            Thread thread = new Thread(() -> {
                while (true) {
                    // Each connection is read to its end, so one print job is everything a client
                    // sends before closing. Any failure, such as the socket closing, ends the
                    // thread.
                    try (Socket socket = printer.accept()) {
                        text.append(new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                    } catch (Exception ex) {
                        return;
                    }
                }
            });
            // Daemon threads do not keep the JVM alive once the tests end.
            thread.setDaemon(true);
            thread.start();
        }
        new SyncService().synchronize("127.0.0.1", new DatalogicItems());
        Platform.startup(() -> { });
        // Keeps the FX runtime running when test windows close.
        Platform.setImplicitExit(false);
        fx(() -> {
            new MainApp().start(new Stage());
            return null;
        });
        // Set after start, so every test begins logged in as user 1 unless it changes Utils.user.
        Utils.user = new DatalogicUsers().getUserByID("1");
    }

    /**
     * Runs the task on the JavaFX thread and returns what it returns, or throws what it throws.
     */
    protected static <T> T fx(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        Platform.runLater(future);
        // FutureTask.get wraps a failure of the task in an ExecutionException. It gives up with a
        // TimeoutException after 20 seconds, so a stuck FX thread fails the test instead of
        // hanging it.
        return future.get(20, TimeUnit.SECONDS);
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times, 100 ms apart, for about ten seconds in all. It returns quietly if
        // the condition never holds, so callers assert afterwards.
        for (int i = 0; i < 100 && !fx(condition); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * The texts of the buttons under the node.
     */
    protected static List<String> buttons(Parent parent) throws Exception {
        return fx(() -> {
            List<String> texts = new ArrayList<>();
            // Buttons are matched by their style class and listed in scene-graph order.
            for (Node node : parent.lookupAll(".button")) {
                texts.add(((Button) node).getText());
            }
            return texts;
        });
    }

    /**
     * Fires the first button under the node that reads that text.
     */
    protected static void click(Parent parent, String text) throws Exception {
        fx(() -> {
            for (Node node : parent.lookupAll(".button")) {
                if (text.equals(((Button) node).getText())) {
                    ((Button) node).fire();
                    return null;
                }
            }
            // Failing at once names the missing text instead of letting a later assertion fail
            // less clearly.
            throw new AssertionError("no button " + text);
        });
    }

    /**
     * The text of the label or field with that fx:id under the node.
     */
    protected static String text(Parent parent, String id) throws Exception {
        return fx(() -> {
            Node node = parent.lookup("#" + id);
            // A Labeled node gives its text; any other node is read as a text input.
            return node instanceof Labeled ? ((Labeled) node).getText() : ((TextInputControl) node).getText();
        });
    }

    protected static void type(Parent parent, String id, String text) throws Exception {
        fx(() -> {
            ((TextInputControl) parent.lookup("#" + id)).setText(text);
            return null;
        });
    }

    /**
     * Saves a pending order of one unit of each product, as the register does.
     */
    protected static TicketInfo saveOrder(int table, String... refs) throws Exception {
        TicketInfo order = new TicketInfo();
        order.setType("Sur place");
        order.setNum_table(table);
        order.setUser(Utils.user);
        for (String ref : refs) {
            Product product = new DatalogicItems().getProductByRef(ref);
            // Each line is built directly at the product's sell price and quantity 1, bypassing
            // the register screen.
            order.getLines().add(new TicketLineInfo(0, product, 1, product.getPrice_sell(), null, false, null, 0.0,
                    null, null, null, new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
        }
        new DatalogicOrders().saveOrder(order);
        return order;
    }

    /**
     * The texts of the popups that show.
     */
    protected static List<String> popups() throws Exception {
        return fx(() -> {
            List<String> texts = new ArrayList<>();
            for (Window window : Window.getWindows()) {
                if (window instanceof Popup && window.isShowing()) {
                    // The first content node is read as a Label, the shape that showPopupMessage
                    // builds. Messages hide after three seconds, so a check must come soon after
                    // the action that shows them.
                    texts.add(((Label) ((Popup) window).getContent().get(0)).getText());
                }
            }
            return texts;
        });
    }

    /**
     * Runs the SQL on the program's database and returns its rows, each a "|"-joined line.
     */
    protected static List<String> sql(String sql) throws Exception {
        // This is the same file the program uses under the temporary user.home.
        String db = System.getProperty("user.home") + "/.tabletto/tabletto.db";
        List<String> rows = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db);
                Statement statement = connection.createStatement()) {
            // execute returns true only when there is a result set, so updates and deletes return
            // an empty list.
            if (statement.execute(sql)) {
                ResultSet rs = statement.getResultSet();
                while (rs.next()) {
                    List<String> row = new ArrayList<>();
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        // Every column is read as a string, so a REAL total shows as "11.5" or
                        // "10.0".
                        row.add(rs.getString(i));
                    }
                    rows.add(String.join("|", row));
                }
            }
        }
        return rows;
    }

    /**
     * What the printer on that port received since the last call.
     */
    protected static String printed(int port) throws InterruptedException {
        // Gives the printer threads time to take in what was just sent.
        Thread.sleep(300);
        StringBuffer text = printed[port - 9100];
        String received = text.toString();
        // Clearing the buffer makes each call return only what arrived since the previous one.
        text.setLength(0);
        return received;
    }
}
