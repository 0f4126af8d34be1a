/*
 * The auth token response, filled by Gson and read through plain getters and setters. Fields with
 * @SerializedName map to the given JSON keys, and the rest use the Gson naming policy, which by
 * default is the field name. equals and hashCode cover every field, comparing the nested
 * ChimeServices and ClientConfig by their own equals. The VersionInfo methods both parse
 * chimeClientVersion, a "minimum-published" pair joined by a hyphen. They throw
 * IllegalArgumentException when it does not split into exactly two parts.
 */
package com.cytaza.chime.common.models;

import com.google.common.base.Splitter;
import com.google.gson.annotations.SerializedName;
import com.cytaza.chime.common.version.VersionInfo;

import java.util.List;

/**
 * Chime auth token response object.
 */
public class ChimeAuthCredential implements VersionInfo {
    private String tokenType;
    private String accessToken;
    /**
     * A primitive, so a response without this key leaves it at 0 rather than null.
     */
    private int expiresIn;
    private String scope;
    private String chimeUserId;
    private String chimeEndpoint;
    private ChimeServices chimeServices;
    private ClientConfig clientConfig;

    /**
     * The JSON key differs from the field name, so renaming the field is safe but changing this
     * value breaks parsing.
     */
    @SerializedName(value = "chime_serviceVersion")
    private String chimeServiceVersion;

    @SerializedName(value = "chime_fwrd_api_token")
    private String chimeFwrdApiToken;

	@SerializedName(value = "chime_fwrd_api_url")
	private String chimeFwrdApiUrl;

	@SerializedName(value = "chime_clientUrl")
	private String chimeClientUrl;

	private boolean newRegistration;

	/**
	 * Parsed on every version query by getVersions; it must hold exactly two hyphen-separated
	 * parts.
	 */
	@SerializedName(value = "chime_clientVersion")
	private String chimeClientVersion;

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getChimeUserId() {
        return chimeUserId;
    }

    public void setChimeUserId(String chimeUserId) {
        this.chimeUserId = chimeUserId;
    }

    public String getChimeEndpoint() {
        return chimeEndpoint;
    }

    public void setChimeEndpoint(String chimeEndpoint) {
        this.chimeEndpoint = chimeEndpoint;
    }

    public ChimeServices getChimeServices() {
        return chimeServices;
    }

    public void setChimeServices(ChimeServices chimeServices) {
        this.chimeServices = chimeServices;
    }

    public ClientConfig getClientConfig() {
        return clientConfig;
    }

    public void setClientConfig(ClientConfig clientConfig) {
        this.clientConfig = clientConfig;
    }

    public String getChimeServiceVersion() {
        return chimeServiceVersion;
    }

    public void setChimeServiceVersion(String chimeServiceVersion) {
        this.chimeServiceVersion = chimeServiceVersion;
    }

    public String getChimeFwrdApiToken() {
        return chimeFwrdApiToken;
    }

    public void setChimeFwrdApiToken(String chimeFwrdApiToken) {
        this.chimeFwrdApiToken = chimeFwrdApiToken;
    }

	public String getChimeFwrdApiUrl() {
		return chimeFwrdApiUrl;
	}

	public void setChimeFwrdApiUrl(String chimeFwrdApiUrl) {
		this.chimeFwrdApiUrl = chimeFwrdApiUrl;
	}

	public String getChimeClientUrl() {
		return chimeClientUrl;
	}

	public void setChimeClientUrl(String chimeClientUrl) {
		this.chimeClientUrl = chimeClientUrl;
	}

	public boolean isNewRegistration() {
		return newRegistration;
	}

	public void setNewRegistration(boolean newRegistration) {
		this.newRegistration = newRegistration;
	}

	public String getChimeClientVersion() {
		return chimeClientVersion;
	}

	public void setChimeClientVersion(String chimeClientVersion) {
		this.chimeClientVersion = chimeClientVersion;
	}

	/**
	 * Each object field follows one pattern: two values match when both are null or when equals
	 * holds. Any mismatch returns false at once.
	 */
	@Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ChimeAuthCredential that = (ChimeAuthCredential) o;

        if (tokenType != null ? !tokenType.equals(that.tokenType) : that.tokenType != null) {
            return false;
        }

        if (accessToken != null ? !accessToken.equals(that.accessToken) : that.accessToken != null) {
            return false;
        }

        // Primitives are compared directly, with no null handling needed.
        if (expiresIn != that.expiresIn) {
            return false;
        }

        if (scope != null ? !scope.equals(that.scope) : that.scope != null) {
            return false;
        }

        if (chimeUserId != null ? !chimeUserId.equals(that.chimeUserId) : that.chimeUserId != null) {
            return false;
        }

        if (chimeEndpoint != null ? !chimeEndpoint.equals(that.chimeEndpoint) : that.chimeEndpoint != null) {
            return false;
        }

        if (chimeServices != null ? !chimeServices.equals(that.chimeServices) : that.chimeServices != null) {
            return false;
        }

        if (clientConfig != null ? !clientConfig.equals(that.clientConfig) : that.clientConfig != null) {
            return false;
        }

        if (chimeServiceVersion != null ? !chimeServiceVersion.equals(that.chimeServiceVersion) : that.chimeServiceVersion != null) {
            return false;
        }

        if (chimeFwrdApiToken != null ? !chimeFwrdApiToken.equals(that.chimeFwrdApiToken) : that.chimeFwrdApiToken != null) {
            return false;
        }

	    if (chimeFwrdApiUrl != null ? !chimeFwrdApiUrl.equals(that.chimeFwrdApiUrl) : that.chimeFwrdApiUrl != null) {
		    return false;
	    }

	    if (chimeClientUrl != null ? !chimeClientUrl.equals(that.chimeClientUrl) : that.chimeClientUrl != null) {
		    return false;
	    }

	    // The ternary yields the same result as the comparison on its own: false whenever the
	    // flags differ.
	    if (newRegistration != that.newRegistration ? true : false) {
		    return false;
	    }

	    if (chimeClientVersion != null ? !chimeClientVersion.equals(that.chimeClientVersion) : that.chimeClientVersion != null) {
		    return false;
	    }
		return true;
    }

    /**
     * Folds the same fields as equals, in the same order, so equal objects hash alike. Null object
     * fields add 0, booleans add 1 or 0, and the multiply-by-31 steps may overflow and wrap, as
     * int arithmetic does.
     */
    @Override
    public int hashCode() {
        int result = tokenType != null ? tokenType.hashCode() : 0;
        result = 31 * result + (accessToken != null ? accessToken.hashCode() : 0);
        result = 31 * result + expiresIn;
        result = 31 * result + (scope != null ? scope.hashCode() : 0);
        result = 31 * result + (chimeUserId != null ? chimeUserId.hashCode() : 0);
        result = 31 * result + (chimeEndpoint != null ? chimeEndpoint.hashCode() : 0);
        result = 31 * result + (chimeServices != null ? chimeServices.hashCode() : 0);
        result = 31 * result + (clientConfig != null ? clientConfig.hashCode() : 0);
        result = 31 * result + (chimeServiceVersion != null ? chimeServiceVersion.hashCode() : 0);
        result = 31 * result + (chimeFwrdApiToken != null ? chimeFwrdApiToken.hashCode() : 0);
	    result = 31 * result + (chimeFwrdApiUrl != null ? chimeFwrdApiUrl.hashCode() : 0);
	    result = 31 * result + (chimeClientUrl != null ? chimeClientUrl.hashCode() : 0);
	    result = 31 * result + (newRegistration ? 1 : 0);
	    result = 31 * result + (chimeClientVersion != null ? chimeClientVersion.hashCode() : 0);
        return result;
    }

    /**
     * Renders every field, nested objects included, through their own toString.
     */
    @Override
    public String toString() {
        return "ChimeAuthCredential{" +
                "tokenType='" + tokenType + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", expiresIn=" + expiresIn +
                ", scope='" + scope + '\'' +
                ", chimeUserId='" + chimeUserId + '\'' +
                ", chimeEndpoint='" + chimeEndpoint + '\'' +
                ", chimeServices=" + chimeServices +
                ", clientConfig=" + clientConfig +
                ", chimeServiceVersion='" + chimeServiceVersion + '\'' +
                ", chimeFwrdApiToken='" + chimeFwrdApiToken + '\'' +
	            ", chimeFwrdApiUrl='" + chimeFwrdApiUrl + '\'' +
	            ", chimeClientUrl='" + chimeClientUrl + '\'' +
	            ", newRegistration='" + newRegistration + '\'' +
				", chimeClientVersion='" + chimeClientVersion + '\'' +
                '}';
    }

    /**
     * The second part of the pair: for "1.2.0-1.5.0" this returns "1.5.0".
     */
    @Override
    public String getCurrentPublishedVersion() {
    	return getVersions().get(1);
    }

    @Override
    public String getMinimumRequiredVersion() {
    	// The first part of the pair: for "1.2.0-1.5.0" this returns "1.2.0".
    	return getVersions().get(0);
	}

    /**
     * Splits anew on each call, with no caching, so a setter change shows up at once.
     */
    protected List<String> getVersions() {
    	// A null version is split as an empty string, which gives zero parts and so throws below.
    	// Empty pieces are dropped, so "1.0--2.0" still gives two parts. "1.0-rc-2.0" gives three
    	// and throws.
    	List<String> list = Splitter.on("-").omitEmptyStrings().splitToList(chimeClientVersion == null ? "" : chimeClientVersion);
	    if (list.size() != 2) {
		    throw new IllegalArgumentException("Allowable version range " + chimeClientVersion + " seemed to be invalid");
	    }
	    String minVersion = list.get(0);
	    String publishedVersion = list.get(1);
	    if (minVersion == null || publishedVersion == null) {
		    throw new IllegalArgumentException("Allowable version range " + chimeClientVersion + " returned one or more null values for version");
	    }
	    return list;
    }
}
