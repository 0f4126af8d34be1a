package com.cytaza.chime.sdk.models.response;

import com.cytaza.chime.sdk.models.message.ChimeMessage;

/**
 * Class representing a chime response.
 */
public class ChimeResponse extends ChimeMessage {

}
