package com.belbevan.async.spice.requests.logout;

/**
 * Answer of DELETE /api/logout. Nothing in it is read: whatever the server says, the local session
 * is closed.
 */
public class LogOutResult {
}
