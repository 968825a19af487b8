/*
 * Data holder for a TAG row, a nullable id and name. TagDao reads and writes it, and
 * TagBookV2.getTag loads it lazily.
 */
package ru.calrerel.audiolitera.database.entities;

/**
 * Entity mapped to table "TAG".
 */
public class Tag {

    private Long id;
    private String name;

    public Tag() {
    }

    public Tag(Long id, String name) {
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
