/*
 * Generic holder for a value of any type plus created, updated and deleted dates, all publicly
 * settable.
 */
package com.cytaza.chime.sdk.entity;

import java.util.Date;

/**
 * Value with timestamps.
 */
public class TimestampedValue<T> {

    public T value;
    public Date createdAt;
    public Date updatedAt;
    public Date deletedAt;
}
