/*
 * NamedEntity subtype that adds nothing beyond the inherited title and external id.
 */
package com.cytaza.chime.sdk.entity;

public class UserEntity2 extends NamedEntity {}
