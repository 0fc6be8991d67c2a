/*
 * Converts orders between JSON and TicketInfo objects, in both directions. getOrders walks the
 * "orders" object and reads each ticket's fields. It rebuilds every line from catalogue lookups
 * through DatalogicItems, DatalogicOrders and DatalogicUsers, so prices, names and taxes come from
 * local data rather than from the JSON; getLinePrice then adds option and product prices onto each
 * line. parseTicket writes a ticket back with the keys getOrders reads, plus source_order and
 * host_name. It reads AppConfig.props, so AppConfig.init must have run first.
 */
package com.brivevio.builders;

import com.brivevio.config.AppConfig;
import com.brivevio.dao.DatalogicItems;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.dao.DatalogicUsers;
import com.brivevio.modeles.Carte;
import com.brivevio.modeles.IngredientTicket;
import com.brivevio.modeles.OptionTicket;
import com.brivevio.modeles.Product;
import com.brivevio.modeles.ProductTicket;
import com.brivevio.modeles.SupplementItem;
import com.brivevio.modeles.SupplementProduct;
import com.brivevio.modeles.Taxe;
import com.brivevio.modeles.TicketInfo;
import com.brivevio.modeles.TicketLineInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketParser {
    //Permet de convertir l'objet json contenant les tickets en List<TicketInfo>
    public static List<TicketInfo> getOrders(JSONObject object,
            DatalogicItems items,
            DatalogicOrders orders, DatalogicUsers users) throws SQLException {
        List<TicketInfo> tickets = new ArrayList<>();
        // Each entry of "orders" is one ticket. Its key is used only to fetch the entry; the
        // ticket id comes from the id field.
        JSONObject dataTicket = object.getJSONObject("orders");
        Iterator<String> iterator = dataTicket.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();         
            JSONObject objTicket = dataTicket.getJSONObject(key);            
            TicketInfo ticket = new TicketInfo();
            // Every ticket parsed here is marked as already sent to the caisse.
            ticket.setSent_to_caisse(true);
            ticket.setTotal(objTicket.getDouble("total"));
            ticket.setId(objTicket.getInt("id"));
            // date_created is in epoch milliseconds, the same value parseTicket writes from
            // getTime().
            ticket.setCreated(new Date(objTicket.getLong("date_created")));
            ticket.setType(objTicket.getString("type_order"));
            ticket.setNumero_order(objTicket.getInt("num_order"));
            ticket.setNum_table(objTicket.getInt("num_table"));
            ticket.setCouverts(objTicket.getInt("couvert"));
            // get throws JSONException when the key is absent, so bar_code must be present. Both
            // JSONObject.NULL and the string "null" written by parseTicket become a Java null
            // here.
            Object objBarCode = objTicket.get("bar_code");
            String bar_code = null;
            if (objBarCode != null && !objBarCode.toString().equals("null")) {
                bar_code = objBarCode.toString();
            }
            ticket.setRef_synchro(bar_code);
            ticket.setNumero_order_local(objTicket.getString("numero_local"));
              

            // Same handling as bar_code: the key must exist, but it may hold null or "null".
            Object objUserId = objTicket.get("user_id");
            String user_id = null;
            if (objUserId != null && !objUserId.toString().equals("null")) {
                user_id = objUserId.toString();
            }

            // A user is looked up only when user_id is present; parseTicket writes "null" for a
            // ticket without one.
            if (user_id != null) {
                ticket.setUser(users.getUserByID(user_id));
            }  
            
            // reason_cancel must be present as a key but may hold null.
            Object objReasonCancel = objTicket.get("reason_cancel");
            String reason_cancel = null;
            if (objReasonCancel != null && !objReasonCancel.toString().equals("null")) {
                reason_cancel = objReasonCancel.toString();
            }
            ticket.setReason_cancel(reason_cancel);            

            ticket.setPaid(objTicket.getBoolean("paid"));
            // opt is used here because parseTicket drops the discount_type key when the type is
            // null, and a missing key then yields null instead of an exception.
            Object objTypeDiscount = objTicket.opt("discount_type");
            String type_discount = null;
            if (objTypeDiscount != null && !objTypeDiscount.toString().equals("null")) {
                type_discount = objTypeDiscount.toString();
            }
            ticket.setType_discount(type_discount);
            ticket.setDiscount(objTicket.getDouble("discount"));

            JSONArray lines = objTicket.getJSONArray("lines");
            List<TicketLineInfo> ticketLines = new ArrayList<>();
            for (int i = 0; i < lines.length(); i++) {
                JSONObject objLine = lines.getJSONObject(i);
                String ref_product = objLine.getString("ref_product");
                double quantity = objLine.getDouble("quantity");

                // The product, its tax and its sell price come from local lookups by reference,
                // not from the JSON.
                Product product = items.getProductByRef(ref_product);

                Taxe tax = orders.getTaxeById(product.getTaxcategoryid());

                int idLine = objLine.getInt("id");
                double price_sell = product.getPrice_sell();

                // The line starts with three empty lists; the ingredient, supplement and product
                // lists are replaced below once options and items are parsed.
                TicketLineInfo line = new TicketLineInfo(idLine, product, quantity, price_sell, tax,
                        false, null, 0.0, null, null, null, new ArrayList<>(),
                        new ArrayList<>(), new ArrayList<>());
                //parsing des options
                JSONArray options = objLine.getJSONArray("options");
                
                List<OptionTicket> optionsTicket = new ArrayList<OptionTicket>();
                List<IngredientTicket> ingredientsTicket = new ArrayList<IngredientTicket>();
                
                for (int j = 0; j < options.length(); j++) {
                    JSONObject option = options.getJSONObject(j);
                    double quantityOption = option.getDouble("number_option");
                    int number_free = option.getInt("number_free");
                    String ref_option = option.getString("ref_option");
                    int idOption = option.getInt("id");                     
                    SupplementItem supplementItem = items.getSupplementByRef(ref_option);
                    // getBoolean accepts both a boolean and the string "true"/"false" that
                    // parseTicket writes. Ingredients carry no price, so they never add to
                    // getLinePrice.
                    if(option.getBoolean("isIngredient")){  
                        IngredientTicket ingredientTicket = new IngredientTicket(idOption, -1, -1, supplementItem.getId(),
                                supplementItem.getName(), null,null, -1, supplementItem.getRef_web());
                        ingredientsTicket.add(ingredientTicket);
                    }else{
                    
                        // Only the charged part of an option counts. For example, price 1.5 with
                        // number_option 3 and number_free 1 gives 1.5 × 2 = 3.0.
                        double price = supplementItem.getPrice()*(quantityOption - number_free);
                        // The bold, separate and multiple-category flags come from the parent
                        // supplement, found by the item's supplement id.
                        SupplementProduct supplementProduct = items.getSupplementByID(supplementItem.getId_supplement());
                        OptionTicket newOptionTicket = new OptionTicket(idOption, -1, -1, supplementItem.getId(),
                            supplementItem.getName(), null, null, 1, supplementProduct.getIsBold(), price, -1, 0,
                            supplementProduct.isSeparate(), supplementProduct.isMultiple_category(),
                            supplementItem.getRef_web(), null);
                        optionsTicket.add(newOptionTicket);
                    }                 
                }
                line.setListIngredients(ingredientsTicket);
                line.setListSupplements(optionsTicket);
                //parsing des produits de la carte
                JSONArray objProductsTicket = objLine.getJSONArray("items");
                List<ProductTicket> productsTicket = new ArrayList<ProductTicket>();
                for (int k = 0; k < objProductsTicket.length(); k++) {
                    JSONObject productTicket = objProductsTicket.getJSONObject(k);
                    String ref_item = productTicket.getString("ref_product");
                    String ref_carte = productTicket.getString("ref_carte");
                    Double quantityProductTicket = productTicket.getDouble("quantity");
                    int idProductTicket = productTicket.getInt("id");

                    // A menu item is resolved in two steps: first the carte by its reference, then
                    // the product inside that carte's id.
                    Carte carte = items.getCarteByRef(ref_carte);
                    Product item = items.getProductCarteByID(carte.getId(), ref_item);

                    // The quantity is truncated to an int, so 2.7 becomes 2.
                    ProductTicket newProductTicket = new ProductTicket(idProductTicket, carte.getId(), carte.getName(),
                            item.getId(), item.getName(), quantityProductTicket.intValue(), item.getPrice_sell(),
                            item.getPrinterID(), 1, item.getRef_web(), carte.getRef_web());
                    productsTicket.add(newProductTicket);
                }
                line.setListProducts(productsTicket);
                // This must run after the supplement and product lists are set, because
                // getLinePrice sums them onto the line's current price.
                line.setPrice(getLinePrice(line));
                ticketLines.add(line);
            }

            ticket.setLines(ticketLines);
            // Each line is cloned into a separate oldLines list that is stored on the ticket
            // alongside lines.
            List<TicketLineInfo> oldLines = new ArrayList<TicketLineInfo>();
            for(TicketLineInfo ticketLineInfo : ticketLines){
                oldLines.add(ticketLineInfo.clone());
            }
            ticket.setOldLines(oldLines);
            tickets.add(ticket);
        }
        return tickets;
    }

    /**
     * Calcule le prix de la ligne avec ses options et ses produits
     * @param line la ligne de ticket
     * @return le prix de la ligne augmenté du prix des options et des produits
     */
    private static double getLinePrice(TicketLineInfo line) {
        // Starts from the price the line already holds (in getOrders, the line as just built) and
        // adds each option's and each product's price once. No quantity is applied here, and
        // ingredients add nothing.
        double price = line.getPrice();
        for (OptionTicket optionItemOrder : line.getListSupplements()) {
            price += optionItemOrder.getPrice();
        }
        for (ProductTicket item : line.getListProducts()) {
            price += item.getPrice_product();
        }
        return price;
    }
    
    /**
     * Writes the ticket in the shape getOrders reads. numero_local comes from the argument rather
     * than from the ticket.
     */
    public JSONObject parseTicket(TicketInfo ticket, String num_order)
    {                
        JSONObject jsonTicket = new JSONObject();
       
        jsonTicket.put("type_order", ticket.getType());
        // total is written from getTotalLines rather than from a stored total; getOrders reads it
        // back into setTotal.
        jsonTicket.put("total", ticket.getTotalLines());
        jsonTicket.put("date_created", ticket.getCreated().getTime());
        jsonTicket.put("num_order",ticket.getNumero_order());
        jsonTicket.put("numero_local", num_order);
        jsonTicket.put("id", ticket.getId());
        // source_order and host_name are written for the receiver only; getOrders never reads
        // them.
        jsonTicket.put("source_order", "Tabletto");   
        String hostName;
        // host_name falls back to the string "null" when name.tabletto is absent or empty. props
        // must already be loaded by AppConfig.init.
        if (AppConfig.props.get("name.tabletto")!=null && !AppConfig.props.get("name.tabletto").toString().isEmpty() ) {
            hostName = AppConfig.props.get("name.tabletto").toString();
        }else{
            hostName = "null";
        }
        jsonTicket.put("host_name" , hostName);
        // Absent values are written as the string "null", which getOrders turns back into a Java
        // null.
        jsonTicket.put("bar_code", ticket.getRef_synchro() == null ? "null": ticket.getRef_synchro());
        jsonTicket.put("user_id", ticket.getUser() == null ? "null" : ticket.getUser().getId());
        // put with a null value removes the key, so a ticket without a discount type has no
        // discount_type entry, which getOrders reads as null.
        jsonTicket.put("discount_type", ticket.getType_discount());
        jsonTicket.put("discount", ticket.getDiscount());
        jsonTicket.put("num_table", ticket.getNumTable());
        jsonTicket.put("couvert", ticket.getCouverts());

        JSONArray ticketLines = new JSONArray();

        for (TicketLineInfo line : ticket.getLines()) {
            JSONObject jsonTicketLines = new JSONObject();
            // The line quantity written here comes from getUnit.
            jsonTicketLines.put("quantity", line.getUnit());
            jsonTicketLines.put("ref_product", line.getRef_product());
            jsonTicketLines.put("id", line.getId());
            
            //Parser options
            JSONArray optionsticket = new JSONArray();
            JSONArray itemsticket = new JSONArray();
            for (OptionTicket itemOption : line.getListSupplements()) {
                JSONObject jsonTicketOptions = new JSONObject();
                jsonTicketOptions.put("number_option", itemOption.getNumberOption());
                jsonTicketOptions.put("number_free", itemOption.getNumber_free());
                jsonTicketOptions.put("id", itemOption.getId());
                // isIngredient is written as a string; getOrders reads it with getBoolean, which
                // accepts that form.
                jsonTicketOptions.put("isIngredient", "false");
                jsonTicketOptions.put("ref_option", itemOption.getRef_web());
                optionsticket.put(jsonTicketOptions);
            }
            for(IngredientTicket itemIngredient : line.getListIngredients()){
                JSONObject jsonTicketIngredients = new JSONObject();
                // Ingredients always write 1 for both counts; getOrders ignores these counts on
                // the ingredient path.
                jsonTicketIngredients.put("number_option", 1);
                jsonTicketIngredients.put("number_free", 1);
                jsonTicketIngredients.put("isIngredient", "true");
                jsonTicketIngredients.put("id", itemIngredient.getId());
                jsonTicketIngredients.put("ref_option", itemIngredient.getRef_web());
                optionsticket.put(jsonTicketIngredients);
            }
            
            //Parser items
            for  (ProductTicket itemProduct : line.getListProducts()) {
                JSONObject jsonTicketProduct = new JSONObject();
                // The product is identified by the web references of its carte and item, which
                // getOrders resolves back through getCarteByRef and getProductCarteByID.
                jsonTicketProduct.put("ref_carte", itemProduct.getRef_web_carte());
                jsonTicketProduct.put("ref_product", itemProduct.getRef_web_item());
                jsonTicketProduct.put("quantity", itemProduct.getNumber_product());
                jsonTicketProduct.put("id", itemProduct.getId());
                itemsticket.put(jsonTicketProduct);
            }
            
            // Options and ingredients share one options array and are told apart only by
            // isIngredient.
            jsonTicketLines.put("options", optionsticket);
            jsonTicketLines.put("items", itemsticket);
            ticketLines.put(jsonTicketLines);  
        }
        jsonTicket.put("lines", ticketLines);
        return jsonTicket;
    }    
}
