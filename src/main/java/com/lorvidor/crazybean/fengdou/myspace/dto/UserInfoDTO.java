package com.lorvidor.crazybean.fengdou.myspace.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

/**
 * Header row of the my-topics list, filled from the saved login preferences.
 */
public class UserInfoDTO extends BaseData {

    /**
     * Changing this breaks reading instances serialized by an earlier build.
     */
    private static final long serialVersionUID = -2572024171614735723L;

    private String nameNick;

    /**
     * Holds an image id as text, not the image itself.
     */
    private String thumbnailImagesId;

    /**
     * A free String; this class checks no set of allowed values.
     */
    private String sex;

    /**
     * @return nameNick
     */
    public String getNameNick() {
        return nameNick;
    }

    /**
     * @param nameNick
     *            要设置的 nameNick
     */
    public void setNameNick(String nameNick) {
        this.nameNick = nameNick;
    }

    /**
     * @return thumbnailImagesId
     */
    public String getThumbnailImagesId() {
        return thumbnailImagesId;
    }

    /**
     * @param thumbnailImagesId
     *            要设置的 thumbnailImagesId
     */
    public void setThumbnailImagesId(String thumbnailImagesId) {
        this.thumbnailImagesId = thumbnailImagesId;
    }

    /**
     * @return sex
     */
    public String getSex() {
        return sex;
    }

    /**
     * @param sex
     *            要设置的 sex
     */
    public void setSex(String sex) {
        this.sex = sex;
    }
}
