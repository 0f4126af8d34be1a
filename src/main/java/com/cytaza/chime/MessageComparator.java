package com.cytaza.chime;

import com.cytaza.chime.utils.ParticipantUtils.RoomParticipantInfo;

import java.util.Comparator;
import java.util.List;

/**
 * Orders participants by the position of their user id in the given list; participants
 * not in the list come after those that are.
 */
public class MessageComparator implements Comparator {
  /**
   * May be null. In that case every comparison returns 0 and a stable sort keeps the input order.
   */
  private List<String> order;

  @Override
  public int compare(Object object, Object object1) {
    return compareParticipants(
        (RoomParticipantInfo) object, (RoomParticipantInfo) object1
    );
  }

  public MessageComparator(List<String> order) {
    this.order = order;
  }

  public int compareParticipants(RoomParticipantInfo object, RoomParticipantInfo object1) {
    if (order == null) {
      // No order given, treat all participants as equal.
      return 0;
    }
    // indexOf uses equals and returns the first match, so with duplicate ids the earliest position
    // wins.
    int firstIndex = order.indexOf(object.userId);
    int secondIndex = order.indexOf((object1.userId));
    if (firstIndex == -1 && secondIndex >= 0)
      // object comes after because only object1 is in the list
      return 1;
    else if (firstIndex >= 0 && secondIndex == -1)
      // object comes before because only object is in the list
      return -1;
    // Index difference, e.g. order [a, b, c]: c against a gives 2 - 0 = 2, so c sorts after a. Two
    // unlisted ids give -1 - -1 = 0 and count as equal.
    return firstIndex - secondIndex;
  }
}
