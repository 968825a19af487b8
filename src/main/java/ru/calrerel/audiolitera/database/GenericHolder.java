/*
 * Declares an empty generic class with no fields or methods.
 */
package ru.calrerel.audiolitera.database;

public class GenericHolder<T> {
}
