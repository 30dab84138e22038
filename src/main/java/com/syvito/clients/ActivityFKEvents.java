package com.syvito.clients;

/**
 * Events list of the current (events) tab: the News screen over the tab's events, ordered by start
 * and shown through the tab's events item adapter. Tapping a row opens ActivityFKDetail.
 */
public class ActivityFKEvents extends ActivityFKNews {
}
