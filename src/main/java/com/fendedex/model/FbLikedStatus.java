/*
 * A mutable holder filled through setters; every string field starts null and liked starts false
 * until its setter is called.
 */
package com.fendedex.model;

/**
 * A Facebook page and whether the user likes it.
 */
public class FbLikedStatus {
    private String id;
    private String link;
    private String pic;
    /**
     * A primitive, so a status never set reads as not liked rather than unknown.
     */
    private boolean liked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
