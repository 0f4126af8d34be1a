/*
 * Holds an OAuth token response along with data-export and profile metadata. It is a mutable bean
 * with the nested types Metadata, ProfileField and DataExportMode. Gson annotations on some fields
 * and on the enum constants set their serialized names, so Gson can build the object from JSON or
 * write it back. The setters do no checks, so any reference field may be null and expiresIn may be
 * zero. equals, hashCode and toString cover all seven fields, and the nested types supply their
 * own value equality, so whole trees compare by content.
 */
package com.cytaza.chime.common.models.identity;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class IdentityOAuthCredential {
    private String accessToken;
    /**
     * A primitive int, so it reads 0 until it is set, and no null state is possible.
     */
    private int expiresIn;
    private String tokenType;
    private String scope;
    private String refreshToken;
    /**
     * The serialized name is the same as the field name. The enum's own constant annotations
     * decide which JSON strings map to which mode.
     */
    @SerializedName("dataExportMode")
    private DataExportMode dataExportMode;
    private Metadata metadata;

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

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public DataExportMode getDataExportMode() {
        return dataExportMode;
    }

    public void setDataExportMode(DataExportMode dataExportMode) {
        this.dataExportMode = dataExportMode;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Compares field by field and returns false at the first difference. Strings use null-aware
     * equals, the enum uses identity (enough for enum constants), and metadata uses
     * Metadata.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IdentityOAuthCredential that = (IdentityOAuthCredential) o;

        if (expiresIn != that.expiresIn) return false;
        if (accessToken != null ? !accessToken.equals(that.accessToken) : that.accessToken != null)
            return false;
        if (tokenType != null ? !tokenType.equals(that.tokenType) : that.tokenType != null)
            return false;
        if (scope != null ? !scope.equals(that.scope) : that.scope != null) return false;
        if (refreshToken != null ? !refreshToken.equals(that.refreshToken) : that.refreshToken != null)
            return false;
        if (dataExportMode != that.dataExportMode) return false;
        // The double negation yields true when both metadata values are null or when
        // Metadata.equals reports them equal.
        return !(metadata != null ? !metadata.equals(that.metadata) : that.metadata != null);
    }

    /**
     * Combines every field that equals compares, with multiplier 31 and 0 for null, so equal
     * objects always hash alike. Intermediate products may overflow int and wrap, which is
     * harmless for a hash.
     */
    @Override
    public int hashCode() {
        int result = accessToken != null ? accessToken.hashCode() : 0;
        result = 31 * result + expiresIn;
        result = 31 * result + (tokenType != null ? tokenType.hashCode() : 0);
        result = 31 * result + (scope != null ? scope.hashCode() : 0);
        result = 31 * result + (refreshToken != null ? refreshToken.hashCode() : 0);
        result = 31 * result + (dataExportMode != null ? dataExportMode.hashCode() : 0);
        result = 31 * result + (metadata != null ? metadata.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "IdentityOAuthCredential{" +
                "accessToken='" + accessToken + '\'' +
                ", expiresIn=" + expiresIn +
                ", tokenType='" + tokenType + '\'' +
                ", scope='" + scope + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", dataExportMode=" + dataExportMode +
                ", metadata=" + metadata +
                '}';
    }

    /**
     * Per-credential settings: a map of profile field names to their editability, and a client
     * encryption flag.
     */
    public static class Metadata {
        @SerializedName("profileFields")
        private Map<String, ProfileField> profileFields;
        @SerializedName("clientEncryption")
        private boolean clientEncryption;

        public Map<String, ProfileField> getProfileFields() {
            return profileFields;
        }

        public void setProfileFields(Map<String, ProfileField> profileFields) {
            this.profileFields = profileFields;
        }

        public boolean isClientEncryption() {
            return clientEncryption;
        }

        public void setClientEncryption(boolean clientEncryption) {
            this.clientEncryption = clientEncryption;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Metadata metadata = (Metadata) o;

            if (clientEncryption != metadata.clientEncryption) return false;
            // Map equality compares the keys and then each ProfileField through
            // ProfileField.equals.
            return !(profileFields != null ? !profileFields.equals(metadata.profileFields) : metadata.profileFields != null);
        }

        @Override
        public int hashCode() {
            // Example: with profileFields null and clientEncryption true, the result is 31*0+1 =
            // 1.
            int result = profileFields != null ? profileFields.hashCode() : 0;
            result = 31 * result + (clientEncryption ? 1 : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Metadata{" +
                    "profileFields=" + profileFields +
                    ", clientEncryption=" + clientEncryption +
                    '}';
        }

        /**
         * Wraps a single editable flag. Equality and hash depend only on that flag.
         */
        public static class ProfileField {
            private boolean editable;

            public boolean isEditable() {
                return editable;
            }

            public void setEditable(boolean editable) {
                this.editable = editable;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                ProfileField that = (ProfileField) o;

                return editable == that.editable;
            }

            @Override
            public int hashCode() {
                return (editable ? 1 : 0);
            }

            @Override
            public String toString() {
                return "ProfileField{" +
                        "editable=" + editable +
                        '}';
            }
        }
    }

    /**
     * Each constant carries the same lowercase string twice. The annotation is what Gson reads and
     * writes, and value is what fromValue matches, so the two must stay in step.
     */
    public enum DataExportMode {
        @SerializedName("on")
        ON("on"),
        @SerializedName("off")
        OFF("off"),
        @SerializedName("anonymous")
        ANONYMOUS("anonymous");

        public final String value;

        DataExportMode(String value) {
            this.value = value;
        }

        /**
         * Scans the constants in declaration order with case-sensitive equals. For example,
         * fromValue("anonymous") returns ANONYMOUS.
         */
        public static DataExportMode fromValue(String value) {
            for (DataExportMode state : DataExportMode.values()) {
                if (state.value.equals(value)) {
                    return state;
                }
            }
            // Reached when nothing matches, for example "OFF" in capitals, an unknown string, or
            // null (because state.value.equals(null) is false). Callers must handle the null
            // result.
            return null;
        }
    }
}
