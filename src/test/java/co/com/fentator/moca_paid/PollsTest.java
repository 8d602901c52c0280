package co.com.fentator.moca_paid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import co.com.fentator.commons.polls.PollsManager;
import co.com.fentator.commons.reflection.ReflectionException;
import co.com.fentator.commons.reflection.ReflectionHelper;

import fentator.moca_paid.R;

import static co.com.fentator.moca_paid.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PollsTest {

    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    private final Locale locale = Locale.getDefault();
    private CameraActivity activity;

    @Before
    public void setUp() {
        prepare(false);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private static void askedAgo(long millis) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putLong("rateme.last.asked", System.currentTimeMillis() - millis).commit();
    }

    private static long lastAsked() {
        return PreferenceManager.getDefaultSharedPreferences(app()).getLong("rateme.last.asked", -1);
    }

    /** The first opening shows the record-button tutorial; null when the return shows nothing. */
    private AlertDialog returnToScreen() {
        open(CameraActivity.class);
        int shown = ShadowDialog.getShownDialogs().size();
        activity = open(CameraActivity.class);
        return ShadowDialog.getShownDialogs().size() > shown ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    private AlertDialog rateMe() {
        activity.findViewById(R.id.camera_rate_me).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(0);
    }

    private static void choose(AlertDialog dialog, int item) {
        ListView list = (ListView) shadowOf(dialog).getView();
        shadowOf(list).performItemClick(item + list.getHeaderViewsCount());
        idle(0);
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void aDuePollShowsOnReturnInTheDeviceLanguage() {
        Locale.setDefault(new Locale("es"));
        askedAgo(3 * DAY);
        AlertDialog dialog = returnToScreen();

        assertTrue(dialog.isShowing());
        assertEquals("¿Te gusta esta aplicación?", title(dialog));
        assertEquals("Calificar", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("No, gracias", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Más tarde", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        ListView list = (ListView) shadowOf(dialog).getView();
        assertEquals(4, list.getCount());
        assertEquals("Pregúntame después", list.getItemAtPosition(3));
    }

    @Test
    public void askLaterRestartsTheLapse() {
        askedAgo(4 * DAY);
        AlertDialog dialog = returnToScreen();
        long before = System.currentTimeMillis();
        click(dialog, AlertDialog.BUTTON_NEUTRAL);

        assertTrue(lastAsked() >= before && lastAsked() <= System.currentTimeMillis());
        assertFalse(PollsManager.doNotShowAnymore(app(), "rateme"));
        assertNull(returnToScreen());
    }

    @Test
    public void dontAskAgainOrAnyListChoiceStopsItForGood() {
        askedAgo(4 * DAY);
        click(returnToScreen(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(PollsManager.doNotShowAnymore(app(), "rateme"));
        askedAgo(4 * DAY);
        assertNull(returnToScreen());

        // "Ask me later" from the list clears dont-ask, yet the choice itself stops the poll
        choose(rateMe(), 2);
        assertTrue(PollsManager.doNotShowAnymore(app(), "rateme"));
        askedAgo(4 * DAY);
        assertNull(returnToScreen());
    }

    @Test
    public void rateUrlAndEmailOptionsStartTheirIntents() {
        activity = open(CameraActivity.class);
        click(rateMe(), AlertDialog.BUTTON_POSITIVE);
        Intent market = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app().getPackageName(), market.getDataString());

        choose(rateMe(), 1);
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/", web.getDataString());

        choose(rateMe(), 0);
        AlertDialog email = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Send feedback", title(email));
        click(email, AlertDialog.BUTTON_POSITIVE);
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"feedback@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("I found a problem - "));
    }

    @Test
    public void nothingShowsWithinTwoHoursOrTheLapse() {
        // The host's clock is real time: a minute's margin
        askedAgo(TimeUnit.HOURS.toMillis(2) - 60000);
        assertNull(returnToScreen());
        askedAgo(3 * DAY - 60000);
        assertNull(returnToScreen());
    }

    @Test
    public void theRateMeButtonShowsThePollEvenWhenNotDue() {
        askedAgo(0);
        assertNull(returnToScreen());
        AlertDialog dialog = rateMe();
        assertTrue(dialog.isShowing());
        assertEquals("Do you like this app?", title(dialog));
    }

    @Test
    public void withoutItsModelFileNoPollShows() {
        Context noModel = new ContextWrapper(app()) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        assertFalse(PollsManager.shouldShowAnyPoll(noModel));
    }

    private static class Base {
        int inherited;
        private int hidden;
    }

    private static class Child extends Base {
        private String own;
    }

    @Test
    public void reflectionSetsOwnAndInheritedFieldsAndRejectsOthers() {
        Child child = new Child();
        ReflectionHelper helper = new ReflectionHelper(child);
        helper.setField("own", "set");
        helper.setField("inherited", 7);
        assertEquals("set", child.own);
        assertEquals(7, child.inherited);
        for (String field : new String[]{"missing", "hidden"}) {
            try {
                helper.setField(field, 1);
                fail(field);
            } catch (ReflectionException expected) {
            }
        }
    }
}
