/*
 * Converts room receipt DTOs into receipt entities. entityForReceipt picks ReadReceipt2 or
 * ReceivedReceipt2 by the DTO's runtime class, processRoomReceipt copies the shared fields onto
 * it, and processRoomReceipts does this for a whole list. Null or unrecognised receipts are logged
 * and dropped, so the output can be shorter than the input.
 */
package com.cytaza.chime.sdk.mapper;

import android.util.Log;

import com.cytaza.chime.sdk.entity.ReadReceipt2;
import com.cytaza.chime.sdk.entity.ReceiptBase;
import com.cytaza.chime.sdk.entity.ReceivedReceipt2;
import com.cytaza.chime.sdk.models.response.ReadReceipt;
import com.cytaza.chime.sdk.models.response.ReceivedReceipt;
import com.cytaza.chime.sdk.models.response.RoomReceipt;

import java.util.ArrayList;
import java.util.List;

public class RoomReceiptsDtoProcessor {
  public static List<ReceiptBase> processRoomReceipts(List<RoomReceipt> receipts) {
    ArrayList<ReceiptBase> result = new ArrayList<ReceiptBase>();
    for (RoomReceipt receipt : receipts) {
      ReceiptBase entity = processRoomReceipt(receipt);
      // Only converted receipts are kept. A null list itself throws when the loop starts.
      if (entity != null) result.add(entity);
    }
    return result;
  }

  public static ReceiptBase processRoomReceipt(RoomReceipt receipt) {
    ReceiptBase result = null;
    if (receipt == null) {
      Log.e("RoomReceiptsDtoProcessor", "processRoomReceipt: null room receipt received.");
    } else {
      result = entityForReceipt(receipt);
    }
    if (result != null) {
      // The entity's type receives the DTO's actor. RoomsDtoProcessor later compares this value
      // against participant ids to decide which receipts belong to whom.
      result.type = receipt.actor;
      result.createdAt = receipt.ts;
      result.receiptId = receipt.re;
      result.readAt = receipt.reTs;
    }
    return result;
  }

  protected static ReceiptBase entityForReceipt(RoomReceipt receipt) {
    ReceiptBase result = null;
    if (receipt instanceof ReadReceipt) {
      result = new ReadReceipt2();
    } else if (receipt instanceof ReceivedReceipt) {
      result = new ReceivedReceipt2();
    } else {
      Log.e(
          "RoomReceiptsDtoProcessor",
          "entityForReceipt: Got a receipt of unknown type! " + receipt.getClass().getName());
    }
    return result;
  }
}
