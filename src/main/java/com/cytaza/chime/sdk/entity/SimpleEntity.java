/*
 * BaseEntity variant that carries only a caption string.
 */
package com.cytaza.chime.sdk.entity;

public class SimpleEntity extends BaseEntity {

    public String caption;
}
