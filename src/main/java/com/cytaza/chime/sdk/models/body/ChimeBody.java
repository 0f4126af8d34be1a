/*
 * Empty base type that the payload classes below extend, grouping them under one type.
 */
package com.cytaza.chime.sdk.models.body;

public class ChimeBody {

}
