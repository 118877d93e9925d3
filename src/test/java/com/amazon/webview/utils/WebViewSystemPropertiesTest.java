/*
 * Checks that WebViewSystemProperties.getProperty reads a name as a system property under the
 * package prefix and falls back to the default when the property is unset. It also checks that a
 * full key longer than 31 characters is cut to its last 31.
 */
package com.amazon.webview.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class WebViewSystemPropertiesTest {
    @Test
    public void readsPackagePropertyOrDefault() {
        ShadowSystemProperties.override("com.amazon.cpl.zoom", "2");
        assertEquals("2", WebViewSystemProperties.getProperty("zoom", "1"));
        assertEquals("1", WebViewSystemProperties.getProperty("unset", "1"));
    }

    @Test
    public void longKeyKeepsItsLast31Characters() {
        // "com.amazon.cpl.user_agent_override_value" is 40 characters long.
        ShadowSystemProperties.override("n.cpl.user_agent_override_value", "on");
        ShadowSystemProperties.override("com.amazon.cpl.user_agent_override_value", "whole key");
        assertEquals("on", WebViewSystemProperties.getProperty("user_agent_override_value", "off"));
    }
}
