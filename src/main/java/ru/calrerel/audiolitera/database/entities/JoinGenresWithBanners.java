/*
 * Holds one link between a genre id and a banner id, with its own id and an orderNumber. Every
 * field is a nullable wrapper, so an object made with the no-argument constructor has all four
 * fields null.
 */
package ru.calrerel.audiolitera.database.entities;

public class JoinGenresWithBanners {

    private Long id;
    private Long genreId;
    private Long bannerId;
    /**
     * A nullable Integer; nothing in this class limits its range or checks it for duplicates.
     */
    private Integer orderNumber;

    public JoinGenresWithBanners() {
    }

public JoinGenresWithBanners(Long id, Long genreId, Long bannerId, Integer orderNumber) {
    this.id = id;
    this.genreId = genreId;
    this.bannerId = bannerId;
    this.orderNumber = orderNumber;
}

    public Long getBannerId() {
        return bannerId;
    }

    public Long getGenreId() {
        return genreId;
    }

    public Long getId() {
        return id;
    }

    public Integer getOrderNumber() {
        return orderNumber;
    }

    public void setBannerId(Long bannerId) {
        this.bannerId = bannerId;
    }

    public void setGenreId(Long genreId) {
        this.genreId = genreId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }
}
