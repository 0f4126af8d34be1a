/*
 * Unauthorized payload: an expiry timestamp plus free-text advice.
 */
package com.cytaza.chime.sdk.models.body;

import java.util.Date;

public class UnauthorizedBody {
    public Date expires;
    public String advice;
}
