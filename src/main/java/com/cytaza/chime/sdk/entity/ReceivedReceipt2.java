/*
 * Receipt subtype whose type string is the toString text of ReceiptStatus.RECEIVED.
 */
package com.cytaza.chime.sdk.entity;

import com.cytaza.chime.sdk.client.ReceiptStatus;

public class ReceivedReceipt2 extends ReceiptBase {

    @Override
    public String getReceiptType() {
        return ReceiptStatus.RECEIVED.toString();
    }
}
