package com.evmenix.cvm2app1.model;

/**
 * Holds one advertisement; Ad_Image carries the image bytes and Ad_Text the caption.
 */
public class AdvertisementInfo {
    /*
     "Ad_Image":"R3ByZWVu","Ad_Text":"XXXXXX"
     */
    private byte[] Ad_Image;
    private String Ad_Text;

    /**
     *
     * @return
     * The Ad_Image
     */
    public byte[] getAd_Image() {
        return Ad_Image;
    }

    /**
     *
     * @return
     * The Ad_Text
     */
    public String getAd_Text() {
        return Ad_Text;
    }

    /**
     *
     * @param Ad_Image
     * The Ad_Image
     */
    public void setAd_Image(byte[] Ad_Image) {
        this.Ad_Image = Ad_Image;
    }

    /**
     *
     * @param Ad_Text
     * The Ad_Text
     */
    public void setAd_Text(String Ad_Text) {
        this.Ad_Text = Ad_Text;
    }
}
