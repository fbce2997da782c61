package com.telvovan.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telvovan.ui.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferencesTest {

    @Test
    public void storesAndClearsValues() {
        Context context = RuntimeEnvironment.getApplication();
        Preferences preferences = Preferences.getInstance(context);
        preferences.setString("user_id", "42");
        preferences.setBoolean("User_logined", true);
        assertEquals("42", Preferences.getInstance(context).getString("user_id"));
        assertEquals(Boolean.TRUE, preferences.getBoolean("User_logined"));
        preferences.clearSharedPref();
        assertEquals("", preferences.getString("user_id"));
    }
}
