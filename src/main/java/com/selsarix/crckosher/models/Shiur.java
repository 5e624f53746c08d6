/*
 * Carries one shiur from JSON parsing to the shiurs table; DataLoader copies each field into its
 * own column.
 */
package com.selsarix.crckosher.models;

/**
 * One shiur, as the server sends it and the shiurs table stores it.
 */
public class Shiur {

    private int _id;
    /**
     * Groups shiurs: the shiur categories screen lists these values, and tapping one lists the
     * shiurs that share it.
     */
    private String _category;
    private int _number;
    private String _halacha;
    private String _datedisplay;
    private String _topics;
    /**
     * Opened with ACTION_VIEW when the shiur's row is tapped.
     */
    private String _url;

    public int get_id() {
        return _id;
    }

    public void set_id(int id) {
        _id = id;
    }

    public String get_category() {
        return _category;
    }

    public void set_category(String category) {
        _category = category;
    }

    public int get_number() {
        return _number;
    }

    public void set_number(int number) {
        _number = number;
    }

    public String get_halacha() {
        return _halacha;
    }

    public void set_halacha(String halacha) {
        _halacha = halacha;
    }

    public String get_datedisplay() {
        return _datedisplay;
    }

    public void set_datedisplay(String datedisplay) {
        _datedisplay = datedisplay;
    }

    public String get_topics() {
        return _topics;
    }

    public void set_topics(String topics) {
        _topics = topics;
    }

    public String get_url() {
        return _url;
    }

    public void set_url(String url) {
        _url = url;
    }
}
