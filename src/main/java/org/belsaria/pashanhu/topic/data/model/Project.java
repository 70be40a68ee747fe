package org.belsaria.pashanhu.topic.data.model;

/**
 * A project as listed for the current user and as fetched by id. Two projects with the same id
 * are equal, so merged lists keep each project once.
 */
public class Project {
    private int id;
    private String title;
    private String desc;
    private String image;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Project && ((Project) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
