package com.didi.one.login.model;

import java.io.Serializable;

/**
 * Body of LoginNet.ticketRefresh; nothing sends that call, so it carries only the common fields.
 */
public class TicketRefreshParam extends BaseParam implements Serializable {
}
