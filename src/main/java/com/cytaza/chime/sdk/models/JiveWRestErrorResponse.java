/*
 * Gson model for a nested error response. The top-level "error" object holds a code mapped onto
 * ErrorCode, a list of per-field details, a message and a numeric status. The toString methods
 * nest, so logging the outer object prints the whole tree, details included.
 */
package com.cytaza.chime.sdk.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JiveWRestErrorResponse {

    public static enum ErrorCode {
        @SerializedName("api.authentication.invalid") UNAUTHORIZED,
        @SerializedName("api.files.error.missing_content_type") MISSING_CONTENT_TYPE,
        @SerializedName("api.files.error.content_type_on_black_list") CONTENT_TYPE_ON_BLACK_LIST,
        @SerializedName("api.files.error.content_type_not_on_white_list") CONTENT_TYPE_NOT_ON_WHITE_LIST,
        @SerializedName("api.files.error.invalid_file_name") INVALID_FILE_NAME,
        @SerializedName("api.files.error.content_type_extension_mismatch") CONTENT_TYPE_MISMATCH
    }

    public Error error;

    @Override
    public String toString() {
        return "ErrorResponse{" +
                "error=" + error +
                '}';
    }

    public static class Error {
        public ErrorCode code;
        /**
         * details and status are private and have no accessors here, so outside code sees them
         * only through toString. Gson fills them by reflection.
         */
        private List<Detail> details;
        public String message;
        private int status;

        @Override
        public String toString() {
            return "Error{" +
                    "code=" + code +
                    ", details=" + details +
                    ", message='" + message + '\'' +
                    ", status=" + status +
                    '}';
        }

        /**
         * One detail names the field, value and type of a single problem. It is private and
         * nested, so it can only be reached through Error's toString.
         */
        private static class Detail {
            private String field;
            private String value;
            private String type;

            @Override
            public String toString() {
                return "Detail{" +
                        "field='" + field + '\'' +
                        ", value='" + value + '\'' +
                        ", type='" + type + '\'' +
                        '}';
            }
        }
    }

}
