/*
 * Holds one row of CREATOR_NAME: an id generated on insert and a name that the table's unique
 * index keeps from repeating.
 */
package ru.calrerel.audiolitera.database.entities;

/**
 * A name of an author, reader or publisher, kept once.
 */
public class CreatorName {

    private Long id;
    private String name;

    public CreatorName() {
    }

    public CreatorName(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
