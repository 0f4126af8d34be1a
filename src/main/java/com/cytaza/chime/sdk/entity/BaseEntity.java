/*
 * Empty abstract root that DetailedEntity and SimpleEntity extend and that FlaggedEntry uses as
 * the type of its item field.
 */
package com.cytaza.chime.sdk.entity;

abstract public class BaseEntity {}
