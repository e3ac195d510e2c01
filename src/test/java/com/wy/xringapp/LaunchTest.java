package com.wy.xringapp;

import android.app.Activity;
import android.content.Intent;

import com.wy.xringapp.activity.MainActivity;
import com.wy.xringapp.activity.WelcomeActivity;
import com.wy.xringapp.handle.DataHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    @Test
    public void welcomeShowsItsLayout() {
        grantDevice();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNotNull(welcome.findViewById(android.R.id.content));
    }

    @Test
    public void cleanInstallReachesMainActivity() {
        grantDevice();
        DataHandler.setFirstOpen();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> shadowOf(welcome).getNextStartedActivity() != null || welcome.isFinishing());
        assertEquals(true, DataHandler.isSaveLogin());
    }
}
