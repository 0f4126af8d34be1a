/*
 * Client settings carried in the credential. The only setting is the largest group size, which
 * starts at 100 when built through the no-argument constructor. Gson uses that constructor when
 * one exists, so a missing key leaves 100.
 */
package com.cytaza.chime.common.models;

public class ClientConfig {
	public final static int DEFAULT_GROUP_MAX_PARTICIPANTS = 100;

	private int groupMaxParticipants = DEFAULT_GROUP_MAX_PARTICIPANTS;

	public int getGroupMaxParticipants() {
		return groupMaxParticipants;
	}

	public void setGroupMaxParticipants(int groupMaxParticipants) {
		this.groupMaxParticipants = groupMaxParticipants;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ClientConfig that = (ClientConfig) o;

		if (groupMaxParticipants != that.groupMaxParticipants) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Equality depends only on this int, so the int serves as the hash.
		return groupMaxParticipants;
	}
}
