/*
 * Carries one kosher-guide item from JSON parsing to the items table. DataLoader copies every
 * field into its own column of a ContentValues row, and it also derives the lower-cased name used
 * for suggestions.
 */
package com.selsarix.crckosher.models;

/**
 * One item of the kosher guide, as the server sends it and the items table stores it.
 */
public class Item {

    /**
     * Written to COLUMN_ID; MainActivity builds the details URI from it.
     */
    private int _id;
    private String _name;
    private String _category;
    private String _subcategory;
    /**
     * File name of the item's picture. DataLoader skips null or empty names and saves each other
     * picture under this name in the images directory.
     */
    private String _image;
    private String _details;
    private String _status;
    private String _keywords;
    private int _sourceid;

    public int get_id() {
        return _id;
    }

    public void set_id(int id) {
        _id = id;
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String name) {
        _name = name;
    }

    public String get_category() {
        return _category;
    }

    public void set_category(String category) {
        _category = category;
    }

    public String get_subcategory() {
        return _subcategory;
    }

    public void set_subcategory(String subcategory) {
        _subcategory = subcategory;
    }

    public String get_image() {
        return _image;
    }

    public void set_image(String image) {
        _image = image;
    }

    public String get_details() {
        return _details;
    }

    public void set_details(String details) {
        _details = details;
    }

    public String get_status() {
        return _status;
    }

    public void set_status(String status) {
        _status = status;
    }

    public String get_keywords() {
        return _keywords;
    }

    public void set_keywords(String keywords) {
        _keywords = keywords;
    }

    public int get_sourceid() {
        return _sourceid;
    }

    public void set_sourceid(int sourceid) {
        _sourceid = sourceid;
    }
}
