/*
 * Converts roster, user, user-update and user-search responses into entities wrapped in
 * TimestampedValue. The roster path runs in three passes. First it creates one TagCollection per
 * organization, with an empty user list registered under the org id. Next it walks all users and
 * appends each one to the list of every organization it names. Only then are the lists frozen into
 * each collection's tags. Every user payload goes through processUserBody, which copies the fields
 * one by one.
 */
package com.cytaza.chime.sdk.mapper;

import com.google.common.collect.ImmutableList;
import com.cytaza.chime.sdk.entity.TagCollection;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.sdk.models.response.RosterResponse;
import com.cytaza.chime.sdk.models.response.UserResponse;
import com.cytaza.chime.sdk.models.response.UserResponseBody;
import com.cytaza.chime.sdk.models.response.UserSearchResponse;
import com.cytaza.chime.sdk.models.response.UserUpdateResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRosterDtoProcessor {

	public static TimestampedValue<List<TagCollection>> processRosterResponse(RosterResponse response) {
		List<TagCollection> tagCollections = new ArrayList<TagCollection>();
		Map<String, List<UserEntity>> userLookupTable = new HashMap<String, List<UserEntity>>();
		
		for (RosterResponse.RosterResponseOrganization org : response.body.orgs.values()) {
			TagCollection collection = new TagCollection();
			collection.externalId = org.id;
			collection.names = org.domains;
			collection.keyword = org.name;
			collection.limit = org.userCount;
            List<UserEntity> users = new ArrayList<UserEntity>();
            // If two organizations share an id, the later list replaces the earlier one. Both
            // collections then get the same members in the final pass.
            userLookupTable.put(collection.externalId, users);
            tagCollections.add(collection);
		}
		
		for (UserResponseBody userResponse : response.body.users.values()){
			UserEntity user = processUserBody(userResponse);
            // Each user is converted once, and the same UserEntity instance is added to every org
            // it lists. Org ids with no matching organization are skipped. For example, a user
            // with orgs [o1, o9] whose response holds only o1 is added to o1 alone.
            for (String orgId : userResponse.orgs) {
              List<UserEntity> users = userLookupTable.get(orgId);
              if (users != null) users.add(user);
            }
		}

        for (TagCollection collection : tagCollections) {
          // This runs only after all users are placed, so each tags list is complete. The lookup
          // always finds a list, because the first pass registered one for every collection.
          collection.tags = ImmutableList.<UserEntity>builder().addAll(userLookupTable.get(collection.externalId)).build();
        }
		
        TimestampedValue<List<TagCollection>> responseWrapper = new TimestampedValue<List<TagCollection>>();
        responseWrapper.value = ImmutableList.<TagCollection>builder().addAll(tagCollections).build();
		// The roster response fills all three timestamps, with the server's ts as createdAt.
		responseWrapper.createdAt = response.ts;
		responseWrapper.updatedAt = response.body.startDate;
		responseWrapper.deletedAt = response.body.finishDate;
		
		return responseWrapper;
	}

	public static TimestampedValue<List<UserEntity>> processUserResponse(UserResponse userResponse) {
		List<UserEntity> entityUsers = new ArrayList<UserEntity>();
		for (UserResponseBody userItem : userResponse.body.values()) {
		  entityUsers.add(processUserBody(userItem));
		}
		TimestampedValue<List<UserEntity>> responseWrapper = new TimestampedValue<List<UserEntity>>();
        // Only createdAt is set here; updatedAt and deletedAt are left unset.
        responseWrapper.value = ImmutableList.<UserEntity>builder().addAll(entityUsers).build();
		responseWrapper.createdAt = userResponse.ts;
		return responseWrapper;
	}
	
	public static TimestampedValue<UserEntity> processUserUpdateResponse(UserUpdateResponse userUpdateResponse) {
		TimestampedValue<UserEntity> responseWrapper = new TimestampedValue<UserEntity>();
		responseWrapper.value = processUserBody(userUpdateResponse.body);
		responseWrapper.createdAt = userUpdateResponse.ts;
		return responseWrapper;
	}
    
	public static TimestampedValue<List<String>> processUserSearchResponse(UserSearchResponse userSearchResponse) {
        TimestampedValue<List<String>> responseWrapper = new TimestampedValue<List<String>>();
        // The search result ids are assigned as the same list object, not as an immutable copy
        // like the other paths produce.
        responseWrapper.value = userSearchResponse.body.users;
        responseWrapper.createdAt = userSearchResponse.ts;
        return responseWrapper;
    }

    public static UserEntity processUserBody(UserResponseBody userItem) {
	  UserEntity entityUser = new UserEntity();
    entityUser.avatar = userItem.avatar;
    entityUser.email = userItem.email;
    entityUser.externalId = userItem.id;
    // name is a map read by the keys familyName, givenName and formatted, so an absent key gives
    // null. A null map leaves all three fields unset.
    if (userItem.name != null) {
      entityUser.familyName = userItem.name.get("familyName");
      entityUser.givenName = userItem.name.get("givenName");
      entityUser.formattedName = userItem.name.get("formatted");
    }
    entityUser.verified = userItem.verified;
    // active is the inverse of the payload's deactivated flag.
    entityUser.active = !userItem.deactivated;
    entityUser.edited = userItem.edited;
    entityUser.invited = userItem.invited;
    entityUser.imported = userItem.imported;
    entityUser.title = userItem.title;
    entityUser.department = userItem.department;
    entityUser.mobilePhoneNumber = userItem.mobilePhoneNumber;
    entityUser.workPhoneNumber = userItem.workPhoneNumber;
    entityUser.publishedAt = userItem.publishedAt;
    entityUser.updatedAt = userItem.updatedAt;
    entityUser.verifiedAt = userItem.verifiedAt;
    return entityUser;
  }
}
