/*
 * Holds a corporate subscription's expiry date and an integer subscription value.
 */
package ru.calrerel.audiolitera.internet.model;

import java.util.Date;

public class CorporateClientsSubscriptionInfo {
    public Date expired;
    public Integer subscription;
}
