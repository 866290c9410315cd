package com.didi.one.login.model;

import java.io.Serializable;

/**
 * Reply type of a change-phone call of LoginNet; nothing sends that call, so no field is read.
 */
public class ResponseChangePhoneNumber implements Serializable {
}
