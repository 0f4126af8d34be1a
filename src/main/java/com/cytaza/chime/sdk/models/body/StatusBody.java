/*
 * Status payload: a since timestamp plus connectivity and availability as plain integers.
 */
package com.cytaza.chime.sdk.models.body;

import java.util.Date;

public class StatusBody {
    public Date since;
    public int connectivity;
    public int availability;
}
