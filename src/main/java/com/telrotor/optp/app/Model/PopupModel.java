/*
 * Holds a popup's id, image file name, category and type. All four are set only by the
 * constructor, and there are no setters. getImagePath prefixes the stored file name with a fixed
 * upload base URL.
 */
package com.telrotor.optp.app.Model;

public class PopupModel {

    private String id;
    private String image;
    private String category;
    private String type;

    public String getType() {
        return type;
    }

    /**
     * Plain concatenation: image "a.png" gives the base URL followed by "a.png", and a null image
     * appends the text "null".
     */
    public String getImagePath(){
        return "https://media.example/cms/Uploads/"+image;
    }
    public String getCategory() {
        return category;
    }


    public String getId() {
        return id;
    }

    public PopupModel(String id, String image, String category, String type) {
        this.id = id;
        this.image = image;
        this.category = category;
        this.type = type;
    }



}
