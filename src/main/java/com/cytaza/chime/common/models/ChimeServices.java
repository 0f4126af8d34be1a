/*
 * The service part of the auth credential: five strings named presence, chat, discovery, idsync
 * and identity, filled by Gson from the field names. equals and hashCode cover all five, with null
 * handled, so two credentials compare equal only when every service string matches. There is no
 * toString override. ChimeAuthCredential.toString therefore prints this object in the default
 * Object form of class name and hash.
 */
package com.cytaza.chime.common.models;

public class ChimeServices {
    private String presence;
    private String chat;
    private String discovery;
    private String idsync;
	private String identity;

    public String getPresence() {
        return presence;
    }

    public void setPresence(String presence) {
        this.presence = presence;
    }

    public String getChat() {
        return chat;
    }

    public void setChat(String chat) {
        this.chat = chat;
    }

    public String getDiscovery() {
        return discovery;
    }

    public void setDiscovery(String discovery) {
        this.discovery = discovery;
    }

    public String getIdsync() {
        return idsync;
    }

    public void setIdsync(String idsync) {
        this.idsync = idsync;
    }

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	/**
	 * The getClass check means an instance of a subclass never equals an instance of this class.
	 */
	@Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ChimeServices that = (ChimeServices) o;

        if (presence != null ? !presence.equals(that.presence) : that.presence != null) {
            return false;
        }

        if (chat != null ? !chat.equals(that.chat) : that.chat != null) {
            return false;
        }

        if (discovery != null ? !discovery.equals(that.discovery) : that.discovery != null) {
            return false;
        }

        if (idsync != null ? !idsync.equals(that.idsync) : that.idsync != null) {
            return false;
        }

		if (identity != null ? !identity.equals(that.identity) : that.identity != null) {
			return false;
		}

		return true;
    }

    /**
     * Null fields add 0. With only identity set to "x", the first four steps stay 0 and the result
     * is "x".hashCode(), which is 120.
     */
    @Override
    public int hashCode() {
        int result = presence != null ? presence.hashCode() : 0;
        result = 31 * result + (chat != null ? chat.hashCode() : 0);
        result = 31 * result + (discovery != null ? discovery.hashCode() : 0);
        result = 31 * result + (idsync != null ? idsync.hashCode() : 0);
		result = 31 * result + (identity != null ? identity.hashCode() : 0);
        return result;
    }
}
