/*
 * BaseEntity variant that carries a description, thumbnail, label, url and a numeric expiry.
 */
package com.cytaza.chime.sdk.entity;

public class DetailedEntity extends BaseEntity {

    public String description;
    public String thumbnail;
    public String label;
    public String url;
    public long expiresAt;
}
