package com.telvolin.visualscheduleandstorymaker.Model;

/**
 * Holds one image URL string, which is empty rather than null until it is set.
 */
public class ImageLibraryModel {

    private String ImageURL = "";

    public String getImageURL() {
        return ImageURL;
    }

    public void setImageURL(String imageURL) {
        ImageURL = imageURL;
    }

}
