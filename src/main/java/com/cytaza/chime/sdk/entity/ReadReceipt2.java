/*
 * Receipt subtype whose type string is the toString text of ReceiptStatus.READ.
 */
package com.cytaza.chime.sdk.entity;

import com.cytaza.chime.sdk.client.ReceiptStatus;

public class ReadReceipt2 extends ReceiptBase {

    @Override
    public String getReceiptType() {
        return ReceiptStatus.READ.toString();
    }
}
