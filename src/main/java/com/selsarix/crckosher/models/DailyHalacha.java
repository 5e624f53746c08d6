/*
 * Holds a daily halacha's topic, subtopic and description as plain fields, each with a getter and
 * setter and no checks on the values.
 */
package com.selsarix.crckosher.models;

/**
 * The daily halacha, as the server sends it.
 */
public class DailyHalacha {

    private String _topic;
    private String _subtopic;
    private String _description;

    public String get_topic() {
        return _topic;
    }

    public void set_topic(String topic) {
        _topic = topic;
    }

    public String get_subtopic() {
        return _subtopic;
    }

    public void set_subtopic(String subtopic) {
        _subtopic = subtopic;
    }

    public String get_description() {
        return _description;
    }

    public void set_description(String description) {
        _description = description;
    }
}
