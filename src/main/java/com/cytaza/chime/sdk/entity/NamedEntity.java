/*
 * Abstract entity that adds a title string, extended by GroupEntity and UserEntity2.
 */
package com.cytaza.chime.sdk.entity;

public abstract class NamedEntity extends EntityBase {

    public String title;
}
