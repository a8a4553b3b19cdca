/*
 * Plain mutable record whose fields map one to one onto the file table's columns through FileDao.
 * Its getter and setter names give Kotlin the properties that FileDao and the save dialog read,
 * such as isFolder.
 */
package com.ly.scan.virtuoso.dao;

/**
 * One saved document or folder. images holds the page paths as a JSON array; a folder keeps its
 * children as a JSON array of FileDaoBean in fileDaoBeans.
 */
public class FileDaoBean {

    /**
     * Stays 0 until set. FileDao leaves 0 out of inserts so that SQLite assigns the id, and
     * insertFile does not write that id back here.
     */
    private int id;
    private String title;
    private String images;
    /**
     * The save dialog decodes this with Gson as a list of FileDaoBean; null or empty means no
     * children.
     */
    private String fileDaoBeans;
    private boolean folder;
    private boolean choose;
    private int type;
    private String cardType;
    /**
     * Boxed, so a NULL time column reads back as null rather than 0; the same holds for
     * updateTime.
     */
    private Long creatTime;
    private Long updateTime;
    private int level;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getFileDaoBeans() {
        return fileDaoBeans;
    }

    public void setFileDaoBeans(String fileDaoBeans) {
        this.fileDaoBeans = fileDaoBeans;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public Long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(Long creatTime) {
        this.creatTime = creatTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
