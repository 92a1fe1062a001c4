package com.belbevan.ui.common;

/**
 * Logged in activity specific features
 */
public abstract class BaseLoggedInActivity extends CommonBaseLoggedInActivity {
}
