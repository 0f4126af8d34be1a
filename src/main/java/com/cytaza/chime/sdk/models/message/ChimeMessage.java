/*
 * Envelope fields common to all messages; ver and qos both start at 1.
 */
package com.cytaza.chime.sdk.models.message;

import java.util.Date;

public class ChimeMessage {

    private int qos = 1;
    public int ver = 1;
    public String to;
    public Date ts;
    public String auth;
    public String id;
    public String re;


}
