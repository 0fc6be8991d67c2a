/*
 * Starts the JavaFX program. It loads the settings and reads the saved server address before
 * anything else runs. It then builds the menu scene at the size of the screen's visual bounds and
 * shows it on the primary stage. Other screens switch views through the static stage, and they
 * return to the menu through the static menu scene.
 */
package com.brivevio.procaisse;

import com.brivevio.config.AppConfig;
import com.brivevio.controllers.MenuController;
import com.brivevio.dao.DatalogicSystem;
import com.brivevio.utils.Utils;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class MainApp extends Application {

    /**
     * Kept static so that controllers and tests can swap the scene of the one window.
     */
    public static Stage stageMain;

    /**
     * The settings and the server's address are read before the menu opens.
     */
    @Override
    public void start(Stage stage) throws Exception {
        stageMain = stage;
        // The settings and the database address must be loaded before the menu view is built,
        // since the view reads them.
        AppConfig.init();
        Utils.ip_address = new DatalogicSystem().getIpAddress();
        Parent rootNode = FXMLLoader.load(getClass().getResource("/fxml/view_menu.fxml"));
        // The menu scene is stored statically so that any screen can set it back on the stage, as
        // the Retour button in MenuTest does.
        MenuController.VIEW_MENU = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
        MenuController.VIEW_MENU.getStylesheets().add("/styles/Styles.css");
        MenuController.VIEW_MENU.getStylesheets().add("/styles/app.css");
        stage.setTitle("Tabletto");
        stage.setScene(MenuController.VIEW_MENU);
        stage.show();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
