/*
 * Handles the menu's buttons. Caisse rebuilds the main screen on the main stage, while
 * synchronisation and settings each load their view into a new screen-sized scene and initialise
 * its controller.
 */
package com.brivevio.controllers;

import com.brivevio.procaisse.MainApp;
import com.brivevio.utils.Utils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;

public class MenuController {

    /**
     * The menu scene that MainController.menu puts back on the stage.
     */
    public static Scene VIEW_MENU;

    public void caisse() {
        try {
            // A new main screen is built at every call, asking for a user if none is set; failures
            // are only logged.
            MainController.show(MainApp.stageMain);
        } catch (IOException | SQLException ex) {
            Logger.getLogger(MenuController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void synchronisation() throws IOException {
        SynchronisationController controller = showView("/fxml/view_synchronisation.fxml");
        controller.init(MainApp.stageMain);
    }

    public void settings() throws IOException {
        SettingController controller = showView("/fxml/view_setting.fxml");
        controller.init();
    }

    /**
     * Opens the view in a scene of its own, sized to the screen.
     *
     * @return its controller
     */
    private <T> T showView(String fxml) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource(fxml));
        Parent rootNode = loader.load();
        Scene scene = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
        scene.getStylesheets().add("/styles/Styles.css");
        scene.getStylesheets().add("/styles/app.css");
        // The scene is set before the controller is returned, so init runs with the view already
        // shown.
        MainApp.stageMain.setScene(scene);
        return loader.getController();
    }
}
