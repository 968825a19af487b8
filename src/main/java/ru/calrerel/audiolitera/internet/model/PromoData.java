/*
 * Fixes ResponseData's item type to Long and adds no fields.
 */
package ru.calrerel.audiolitera.internet.model;

@SuppressWarnings("unused")
public class PromoData extends ResponseData<Long> {

}
