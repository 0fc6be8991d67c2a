/*
 * Hosts the main screen. show loads it into a new static scene, asks for a user, loads the
 * register and only then switches the stage. The content pane shows one view at a time. The
 * register and the order list are loaded once and kept, so the views they open can return to them
 * through the getters. A 30-second timeline refreshes the clock and notifies the order list, which
 * is registered as a listener when it is first opened.
 */
package com.brivevio.controllers;

import com.brivevio.config.AppConfig;
import com.brivevio.dao.DatalogicUsers;
import com.brivevio.modeles.User;
import com.brivevio.utils.Utils;

import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * The main screen: a top bar (Caisse, Commandes, Menu, the user, the time) over a content pane
 * that shows one view at a time. It keeps the register and the order list, so that the views
 * opened from them can hand their results back and return to them.
 */
public class MainController {

    /**
     * Replaced each time show runs, so it always holds the last main screen built.
     */
    public static Scene SCENE_MAIN;

    @FXML
    StackPane content;
    @FXML
    Label text_user;
    @FXML
    Label text_time;

    private Stage stage;
    private Parent VIEW_MAIN;
    private CaisseController VIEW_CAISSE;
    private Parent VIEW_SUIVI;
    private SuiviOrderController SUIVI_ORDER;
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    /**
     * Stopped by menu; the next show builds a new controller with a new timeline.
     */
    private Timeline timeline;

    /**
     * Opens the main screen, from the menu or after a synchronisation: asks for the user and opens
     * the register.
     *
     * @return its controller
     */
    public static MainController show(Stage stage) throws IOException, SQLException {
        FXMLLoader loader = new FXMLLoader(MainController.class.getResource("/fxml/main_tabletto.fxml"));
        Parent rootNode = loader.load();
        MainController controller = loader.getController();
        // The static main scene is replaced with one built from the
        // freshly loaded FXML, sized to the screen.
        MainController.SCENE_MAIN = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
        MainController.SCENE_MAIN.getStylesheets().add("/styles/Styles.css");
        MainController.SCENE_MAIN.getStylesheets().add("/styles/app.css");
        // The controller gets the stage before checkUser and loadCaisse.
        // The stage switches last, so the scene appears only after loading
        // succeeds.
        controller.init(stage);
        controller.checkUser();
        controller.loadCaisse();
        stage.setScene(MainController.SCENE_MAIN);
        return controller;
    }

    /**
     * Every 30 seconds the listeners (the order list) are told, which refreshes the server's
     * orders, and the time is shown again.
     */
    public void init(Stage stage) {
        this.stage = stage;
        // The time is shown at once, since the first key frame only fires after 30 seconds.
        showTime();
        timeline = new Timeline(new KeyFrame(Duration.seconds(30), event -> {
            showTime();
            // The old value is null and the new one is a fresh Date, so the two always differ and
            // every tick reaches the listeners.
            propertyChangeSupport.firePropertyChange("time", null, new Date());
        }));
        timeline.setCycleCount(Animation.INDEFINITE);
        timeline.play();
    }

    private void showTime() {
        // Only the exact value yes shows the time; a missing or different value leaves the label
        // empty.
        boolean display = "yes".equals(AppConfig.props.getProperty("display.time"));
        text_time.setText(display ? new SimpleDateFormat("HH:mm").format(new Date()) : "");
    }

    /**
     * Without a user, asks for one among the users of the database.
     */
    public void checkUser() throws SQLException {
        if (Utils.user == null) {
            List<User> users = new DatalogicUsers().getUsers();
            // The first user is preselected; with no users the dialog opens with nothing chosen.
            ChoiceDialog<User> dialog = new ChoiceDialog<>(users.isEmpty() ? null : users.get(0), users);
            dialog.setTitle("Utilisateur");
            dialog.setHeaderText("Choisir l'utilisateur");
            // Cancelling the dialog leaves Utils.user null, and the label below then shows
            // nothing.
            dialog.showAndWait().ifPresent(user -> Utils.user = user);
        }
        text_user.setText(Utils.user == null ? "" : Utils.user.getName());
    }

    public void loadCaisse() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_caisse.fxml"));
        // VIEW_MAIN keeps the register's root, which caisse and the views returning to the
        // register reuse.
        VIEW_MAIN = loader.load();
        VIEW_CAISSE = loader.getController();
        VIEW_CAISSE.init(this, stage);
        loadView(VIEW_MAIN, true);
    }

    /**
     * Puts the node in the content pane, over what it shows, or in its place when replace is set.
     */
    public void loadView(Node node, boolean replace) {
        // Without replace, the node is stacked over the current view in the StackPane, and that
        // view stays underneath.
        if (replace) {
            content.getChildren().clear();
        }
        content.getChildren().add(node);
    }

    /**
     * Loads the view in place of what the content pane shows.
     *
     * @return its controller
     */
    <T> T loadView(String fxml) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource(fxml));
        loadView((Node) loader.load(), true);
        // The controller's type comes from the caller's assignment, so a mismatch fails there with
        // a ClassCastException.
        return loader.getController();
    }

    public void caisse() {
        loadView(VIEW_MAIN, true);
    }

    /**
     * Opens the order list, which is loaded once and then reloaded at each opening.
     */
    public void commandes() throws IOException, SQLException {
        checkUser();
        // When checkUser still leaves no user, the order list is not opened.
        if (Utils.user == null) {
            return;
        }
        // The listener is added only on the first load, so the 30-second ticks never reach it
        // twice.
        if (SUIVI_ORDER == null) {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_suivi_order.fxml"));
            VIEW_SUIVI = loader.load();
            SUIVI_ORDER = loader.getController();
            SUIVI_ORDER.init(this, stage);
            propertyChangeSupport.addPropertyChangeListener(SUIVI_ORDER);
        } else {
            SUIVI_ORDER.loadOrders();
        }
        loadView(VIEW_SUIVI, true);
    }

    public void menu() {
        timeline.stop();
        stage.setScene(MenuController.VIEW_MENU);
    }

    public Parent getVIEW_MAIN() {
        return VIEW_MAIN;
    }

    public CaisseController getVIEW_CAISSE() {
        return VIEW_CAISSE;
    }

    public Parent getVIEW_SUIVI() {
        return VIEW_SUIVI;
    }

    public SuiviOrderController getSUIVI_ORDER() {
        return SUIVI_ORDER;
    }
}
