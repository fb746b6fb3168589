package com.dallator.armourkey.Model;

/** One slider page: a card image name from the server, or a full image address. */
public class SliderData {

    private String imgUrl;

    public SliderData(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
