/*
 * Holds one other-app entry. Gson fills the private fields from the JSON keys by name, and the
 * class has getters only, so an entry is not changed after parsing.
 */
package com.telvolin.visualscheduleandstorymaker.Model;

/**
 * One entry of the other-apps list, read from assets/more_apps.json.
 */
public class MoreAppsModel {

    private String imageUrl;
    private String title;
    private String desc;
    private String price;
    private String link;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getPrice() {
        return price;
    }

    public String getLink() {
        return link;
    }
}
