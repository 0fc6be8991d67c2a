/*
 * Settings screen for the till: init fills the form from AppConfig properties and from the IP
 * address held by DatalogicSystem, and save writes the form back. save checks both table numbers,
 * stores the IP address in the database and in Utils.ip_address, sets the properties, then saves
 * and reloads AppConfig. back returns the main stage to the menu scene without writing anything.
 * init must run before save, because init creates the DatalogicSystem that save uses.
 */
package com.brivevio.controllers;

import com.brivevio.config.AppConfig;
import com.brivevio.dao.DatalogicSystem;
import com.brivevio.procaisse.MainApp;
import com.brivevio.utils.Utils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class SettingController {

    @FXML
    Button btn_back;
    @FXML
    Button btn_save;
    @FXML
    TextField first_number_table;
    @FXML
    TextField last_number_table;
    @FXML
    TextField promo;
    @FXML
    TextField nom_tablette;
    @FXML
    TextField ip_address;
    @FXML
    CheckBox display_time;

    /**
     * Created in init and reused by save for the IP address update.
     */
    private DatalogicSystem dlSystem;

    void init() {
        try {
            btn_back.setAlignment(Pos.CENTER_LEFT);
            Image imageBack = new Image(getClass().getResourceAsStream("/images/go_back_xhdpi.png"));
            btn_back.setGraphic(new ImageView(imageBack));
            Image imageSave = new Image(getClass().getResourceAsStream("/images/save.png"));
            btn_save.setGraphic(new ImageView(imageSave));
            dlSystem = new DatalogicSystem();
            // If this read throws SQLException, the rest of init is skipped and the remaining
            // fields keep their FXML content.
            ip_address.setText(dlSystem.getIpAddress());

            String val_promo = AppConfig.props.getProperty("promo");
            if (val_promo != null) {
                promo.setText(val_promo);
            }
            String val_name = AppConfig.props.getProperty("name.tabletto");
            if (val_name != null) {
                nom_tablette.setText(val_name);
            }

            // An absent key shows 1; a stored "5" shows 5.
            int val_first_number_table = AppConfig.props.getProperty("first.number.table") == null ? 1
                    : Integer.parseInt(AppConfig.props.getProperty("first.number.table"));

            first_number_table.setText(String.valueOf(val_first_number_table));
            // The last table number is kept under the key number.tables and shows 20 when the key
            // is absent.
            int val_last_number_table = (AppConfig.props.getProperty("number.tables") == null) ? 20
                    : Integer.parseInt(AppConfig.props.getProperty("number.tables"));

            last_number_table.setText(String.valueOf(val_last_number_table));
            // Checked only when the stored value is exactly "yes", which matches what save writes;
            // an absent key or any other value leaves it unchecked.
            display_time.setSelected(AppConfig.props.getProperty("display.time") == null ? false
                    : AppConfig.props.getProperty("display.time").equals("yes"));
        } catch (SQLException ex) {
            Logger.getLogger(MenuController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public void back() {
        MainApp.stageMain.setScene(MenuController.VIEW_MENU);
    }

    public void save() {
        try {
            // Both table numbers are read first, then the database is written: if either fails,
            // no property is changed or saved. TableController parses both numbers again later.
            int val_first_number_table = Integer.parseInt(first_number_table.getText());
            int val_last_number_table = Integer.parseInt(last_number_table.getText());
            // The database is updated before any property is set, so an SQLException here leaves
            // Utils.ip_address and every property unchanged.
            dlSystem.updateIpAddress(ip_address.getText());
            Utils.ip_address = ip_address.getText();
            AppConfig.props.setProperty("promo", promo.getText());
            AppConfig.props.setProperty("name.tabletto", nom_tablette.getText());
            AppConfig.props.setProperty("number.tables", String.valueOf(val_last_number_table));
            AppConfig.props.setProperty("first.number.table", String.valueOf(val_first_number_table));
            AppConfig.props.setProperty("display.time", display_time.isSelected() ? "yes" : "no");
            // Saving and then loading makes AppConfig.props hold what was written, as read back.
            AppConfig.save();
            AppConfig.load();
            Utils.showPopupMessage("infomrations Enregisté", MainApp.stageMain, Utils.COLOR_GREEN);
        } catch (NumberFormatException e) {
            // Reached for an empty or non-numeric table field, for example "" or "12a".
            Utils.showPopupMessage("Merci de saisir un numero de table valide", MainApp.stageMain, Utils.COLOR_RED);
        } catch (SQLException | IOException e) {
            Logger.getLogger(SettingController.class.getName()).log(Level.SEVERE, null, e);
            Utils.showPopupMessage("Une erreur s'est produite.", MainApp.stageMain, Utils.COLOR_RED);
        }

    }

}
