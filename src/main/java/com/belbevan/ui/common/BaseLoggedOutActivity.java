/*
 * An empty marker base for activities shown before sign-in.
 */
package com.belbevan.ui.common;

public abstract class BaseLoggedOutActivity extends OABaseActivity {
}
