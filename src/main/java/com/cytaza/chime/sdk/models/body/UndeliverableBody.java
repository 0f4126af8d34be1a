/*
 * Empty payload type; an undeliverable body carries no fields here.
 */
package com.cytaza.chime.sdk.models.body;

public class UndeliverableBody {
}
