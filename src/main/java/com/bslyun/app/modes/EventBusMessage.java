/*
 * Carries one text tag, flag1, that subscribers compare to tell events apart.
 */
package com.bslyun.app.modes;

public class EventBusMessage {
    public String flag1;
}
