/*
 * Checks the small rules that game messages and settings rely on: how a reply is encoded, how
 * action names are looked up, how settings values fall back to defaults, how properties files
 * load, and which strings count as empty.
 */
package com.lorbetia.egret.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorbetia.egret.base.helper.StringHelper;
import com.lorbetia.egret.base.structs.EgretMessage;
import com.lorbetia.egret.base.structs.GameSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that game messages and settings rest on. */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

    @Before
    public void reset() {
        // SDKManager is a singleton, so its state would carry from one test to the next without
        // this reset.
        run.AppDriver.resetSingletons();
    }

    @Test
    public void encodeStoresNumbersAndJsonText() {
        // Canceled is code 1002 and the action name is written in lower case.
        EgretMessage msg = EgretMessage.encode(EgretMessage.MessageCode.Canceled, EgretMessage.ActionName.Login, "a", "e");
        assertEquals(1002, msg.code);
        assertEquals("login", msg.action);
        // The message is stored as JSON text, so a string gains quotes and a null payload becomes
        // "null".
        assertEquals("\"a\"", msg.message);
        assertEquals("e", msg.errorMessage);
        assertEquals("null", EgretMessage.encode(EgretMessage.MessageCode.Success, EgretMessage.ActionName.Pay, null, null).message);
    }

    @Test
    public void actionNamesMatchIgnoringCase() {
        // Names are matched ignoring case; unknown names and null give null.
        assertEquals(EgretMessage.ActionName.ShowFloattingButton, EgretMessage.ActionName.fromString("SHOWFLOATTINGBUTTON"));
        assertNull(EgretMessage.ActionName.fromString("unknown"));
        assertNull(EgretMessage.ActionName.fromString(null));
    }

    @Test
    public void valuesKeepNullsAndFallBackOnlyWhenMissing() {
        GameSettings settings = new GameSettings();
        assertEquals("d", settings.GetValue("k", "d"));
        settings.SetValue("k", null);
        // A key set to null returns null; the default is used only when the key was never set.
        assertNull(settings.GetValue("k", "d"));
        settings.SetValue("k", 5);
        assertEquals(Integer.valueOf(5), settings.GetValue("k", 0));
    }

    @Test
    public void propertiesFallBackToTheirDefaults() {
        SDKManager manager = SDKManager.getInstance();
        assertEquals("d", manager.getProperty("none", "KEY", "d"));
        // Loading properties needs a context for its assets.
        manager.setContext(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).get());
        manager.loadProperties("settings.properties", "settings");
        assertEquals("xy170_android", manager.getProperty("settings", "PLATFORM_NAME", "d"));
        assertEquals("d", manager.getProperty("settings", "MISSING", "d"));
        // A missing file returns null and leaves the group loaded before still in place.
        assertNull(manager.loadProperties("missing.properties", "settings"));
        assertEquals("xy170_android", manager.getProperty("settings", "PLATFORM_NAME", "d"));
    }

    @Test
    public void nullTextCountsAsEmpty() {
        assertTrue(StringHelper.isEmpty(null));
        assertTrue(StringHelper.isEmpty(""));
        // "NULL" counts as empty, while "nil" does not.
        assertTrue(StringHelper.isEmpty("NULL"));
        assertFalse(StringHelper.isEmpty("nil"));
    }
}
