package com.syvito.clients;

/**
 * The staff edition's What's On: the same screen, opened from TabHIEWhatsOn.
 */
public class ActivityHIEWhatsOn extends ActivityHIWhatsOn {
}
