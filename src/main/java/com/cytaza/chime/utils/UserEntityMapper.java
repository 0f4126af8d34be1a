/*
 * Builds a UserInfo for a user id and works as a Guava Function, for example to transform a list
 * of ids. The id goes into name, and the current user id given to the constructor goes into
 * description of every entity built.
 */
package com.cytaza.chime.utils;

import com.cytaza.chime.sdk.entity.UserInfo;

public class UserEntityMapper implements com.google.common.base.Function<String, UserInfo> {

  private String currentUserId;

  public UserEntityMapper(String currentUserId) {
    this.currentUserId = currentUserId;
  }

  @Override
  public UserInfo apply(String userId) {
    return createEntity(userId);
  }

  public UserInfo createEntity(String userId) {
    UserInfo userInfo = new UserInfo();
    userInfo.description = currentUserId;
    userInfo.name = userId;
    return userInfo;

  }
}
