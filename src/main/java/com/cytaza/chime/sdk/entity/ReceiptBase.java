/*
 * Abstract receipt with dates, an id and a stored type field; each subclass reports its kind
 * through getReceiptType, which does not read that field.
 */
package com.cytaza.chime.sdk.entity;

import java.util.Date;

public abstract class ReceiptBase extends EntityBase {

    public Date readAt;
    public String receiptId;
    public String type;
    public Date createdAt;

    abstract public String getReceiptType();
}
