/*
 * Parent class that gives its subclasses one external id string and no other state.
 */
package com.cytaza.chime.sdk.entity;

public class EntityBase {

    public String externalId;
}
