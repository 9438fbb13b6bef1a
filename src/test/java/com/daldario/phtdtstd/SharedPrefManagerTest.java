/*
 * Exercises SharedPrefManager under Robolectric: a premium flag, an install date and a free-days
 * window, with dates stored as dd/MM/yyyy text and counted in whole days. Expected dates come from
 * daysAgo, so they match what the manager writes for today. Several tests begin by expecting empty
 * values, which relies on each test getting a fresh application and its preferences.
 */
package com.daldario.phtdtstd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefManagerTest {
    /**
     * One instance serves every test; each call takes the context whose preferences hold the
     * values.
     */
    private final SharedPrefManager prefs = SharedPrefManager.getInstance();
    private Context ctx;

    @Before
    public void setUp() {
        // Whole days between local midnights stay whole: no daylight-saving hour in between.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * The L suffix makes the product a long, so large day counts cannot overflow int. Formatting
     * uses the default zone, which setUp fixes to UTC.
     */
    private static String daysAgo(int days) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() - days * 86_400_000L));
    }

    @Test
    public void premiumFlagIsStored() {
        assertFalse(prefs.hasPremium(ctx));
        prefs.setHasPremium(true, ctx);
        assertTrue(prefs.hasPremium(ctx));
        prefs.setHasPremium(false, ctx);
        assertFalse(prefs.hasPremium(ctx));
    }

    @Test
    public void installDateIsStoredAndCounted() {
        assertEquals("", prefs.getInstallDate(ctx));
        prefs.setInstallDate(ctx);
        assertEquals(daysAgo(0), prefs.getInstallDate(ctx));
        prefs.setInstallDate(ctx, daysAgo(10));
        assertEquals(daysAgo(10), prefs.getInstallDate(ctx));
        assertEquals(10, prefs.getDaysSinceInstall(ctx));
    }

    @Test
    public void firstDaysSinceInstallRecordsToday() {
        // With no install date stored, the first count records today, so it reads 0.
        assertEquals(0, prefs.getDaysSinceInstall(ctx));
        assertEquals(daysAgo(0), prefs.getInstallDate(ctx));
    }

    @Test
    public void grantingFreeDaysStartsAWindowToday() {
        assertEquals("", prefs.getFreeStartDate(ctx));
        prefs.setFreeDays(ctx, 7);
        assertEquals(daysAgo(0), prefs.getFreeStartDate(ctx));
        assertEquals(0, prefs.getDaysSinceFree(ctx));
        assertTrue(prefs.hasFreeDays(ctx));
    }

    @Test
    public void grantInActiveWindowAddsAndKeepsStart() {
        prefs.setFreeDays(ctx, 3);
        // A 3-day window that started 3 days ago is still open, since day 4 of 4 holds in
        // freeDaysCheckHoldsThroughLastDay. The next grant therefore extends it.
        prefs.setFreeStartDate(ctx, daysAgo(3));
        prefs.setFreeDays(ctx, 2);
        assertEquals(daysAgo(3), prefs.getFreeStartDate(ctx));
        // The total is now 5, so the window still holds on day 5.
        prefs.setFreeStartDate(ctx, daysAgo(5));
        assertTrue(prefs.hasFreeDays(ctx));
    }

    @Test
    public void grantAfterWindowEndedStartsAnew() {
        prefs.setFreeDays(ctx, 3);
        // Day 4 of a 3-day window is past its end, so the next grant restarts from today.
        prefs.setFreeStartDate(ctx, daysAgo(4));
        prefs.setFreeDays(ctx, 2);
        assertEquals(daysAgo(0), prefs.getFreeStartDate(ctx));
        // The old 3 days were not added: the new window of 2 ends on day 3.
        prefs.setFreeStartDate(ctx, daysAgo(3));
        assertFalse(prefs.hasFreeDays(ctx));
    }

    @Test
    public void freeDaysCheckHoldsThroughLastDay() {
        prefs.setFreeDays(ctx, 4);
        prefs.setFreeStartDate(ctx, daysAgo(4));
        assertEquals(4, prefs.getDaysSinceFree(ctx));
        assertTrue(prefs.hasFreeDays(ctx));
        // Day 5 of a 4-day window is past its end.
        prefs.setFreeStartDate(ctx, daysAgo(5));
        assertFalse(prefs.hasFreeDays(ctx));
    }

    @Test
    public void noStartDateMeans365AndNoFreeDays() {
        assertEquals(365, prefs.getDaysSinceFree(ctx));
        assertFalse(prefs.hasFreeDays(ctx));
        // A grant of zero days must still leave no free days.
        prefs.setFreeDays(ctx, 0);
        assertFalse(prefs.hasFreeDays(ctx));
    }
}
