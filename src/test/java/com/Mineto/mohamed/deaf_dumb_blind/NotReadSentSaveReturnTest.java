/*
 * Drives NotReadSentSaveReturn under Robolectric the way a user would. Each test opens it through
 * open(), then feeds it synthetic swipes, taps and key presses. It then checks what the shadow
 * TextToSpeech spoke, which intents and permission requests were started, which toasts showed and
 * which rows went to the content resolver. Anything the screen defers until speech ends only
 * appears after later() advances the main looper, so tests call it between steps. The swipe
 * helpers all build 300 px gestures through fling(). Sideways swipes pick one of three options, an
 * up swipe runs the picked one, and a down swipe goes back.
 */
package com.Mineto.mohamed.deaf_dumb_blind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Contacts;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Method;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * The runner supplies shadowed Android framework classes, so activities, the looper, TextToSpeech
 * and the content resolver all run inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class NotReadSentSaveReturnTest
{
    /**
     * Sender number sent as extra "No"; tests that pass it again as "NoOrName" act as a sender
     * with no saved name, since every character is a digit.
     */
    private static final String NO = "0123456789";

    /** A new install: the launcher opens first, then the host opens the screen with a message. */
    private static NotReadSentSaveReturn open(String noOrName)
    {
        // Running the launcher first creates the DDB table and its single default row (speechRate
        // and Tour both "1"), as on a new install.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The three extras are the number, the name or number shown for the sender, and the
        // message body; the forward test expects all three passed on unchanged.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotReadSentSaveReturn.class)
                .putExtra("No", NO).putExtra("NoOrName", noOrName).putExtra("MessageBod", "See you");
        // setup() runs create, start and resume, so the screen has built its TextToSpeech before
        // the test touches it.
        return Robolectric.buildActivity(NotReadSentSaveReturn.class, intent).setup().get();
    }

    private static List<String> spoken()
    {
        // Reads the most recently created TextToSpeech, which is the screen's own, and returns
        // every utterance in the order spoken.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    private static String lastSpoken()
    {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    /** Lets a minute pass on the main thread, so that what waits for speech to end runs. */
    private static void later()
    {
        // Runs every main-looper task due within a minute; this is far longer than the 3000 and
        // 4500 ms that RateSleep gives for 40 characters.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    /** A 300 px swipe: a down, two moves and an up, 10 ms apart. */
    private static void fling(Activity activity, float dx, float dy)
    {
        // All four events share this down time, so they form one gesture.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 3; i++)
        {
            // i = 0 is the down, 1 and 2 are moves, 3 is the up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Example for dx = 300: x runs 400, 500, 600, 700 while y stays 400, at t, t+10, t+20
            // and t+30 ms, so 300 px pass in 30 ms; events go straight to onTouchEvent, not
            // through a view.
            activity.onTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 400 + dx * i / 3, 400 + dy * i / 3, 0));
        }
    }

    private static void right(Activity activity) { fling(activity, 300, 0); }

    private static void left(Activity activity) { fling(activity, -300, 0); }

    private static void up(Activity activity) { fling(activity, 0, -300); }

    /** Two right swipes pick "save", then the up swipe runs it. */
    private static void saveThenUp(Activity activity)
    {
        // From a fresh screen the first right swipe picks the return call and the second picks
        // save.
        right(activity);
        right(activity);
        up(activity);
    }

    /**
     * Two taps 100 ms apart at the same point, each a down and an up 10 ms apart.
     */
    private static void doubleTap(Activity activity)
    {
        long t = SystemClock.uptimeMillis();
        for (long down : new long[]{t, t + 100})
        {
            activity.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 200, 0));
            activity.onTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, 200, 200, 0));
        }
    }

    @Test
    public void startSpeaksIntroThenTour()
    {
        NotReadSentSaveReturn activity = open(NO);
        // The shadow never calls the init listener itself, so the test reports success by hand;
        // only the intro line is spoken at once.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Arrays.asList(activity.getString(R.string.NotReadSentSaveReturnPage)), spoken());
        // The tour line (inf14) comes only after time passes, so it waits for the intro to finish.
        later();
        assertEquals(Arrays.asList(activity.getString(R.string.NotReadSentSaveReturnPage),
                activity.getString(R.string.inf14)), spoken());
    }

    @Test
    public void sidewaysSwipesCycleAndSpeakTheOptions()
    {
        NotReadSentSaveReturn activity = open(NO);
        // The options form a ring: from a fresh screen, four left swipes speak forward, save,
        // call, forward, and four right swipes then speak call, save, forward, call.
        for (int i = 0; i < 4; i++) left(activity);
        for (int i = 0; i < 4; i++) right(activity);
        String call = activity.getString(R.string.ReturnCall);
        String save = activity.getString(R.string.save);
        String forward = activity.getString(R.string.RedirectMessage);
        assertEquals(Arrays.asList(forward, save, call, forward, call, save, forward, call), spoken());
    }

    @Test
    public void upSwipeOnReturnCallVibratesAndCalls()
    {
        NotReadSentSaveReturn activity = open(NO);
        right(activity);
        // Without CALL_PHONE the up swipe only asks for it; Robolectric records the request as an
        // activity started with the request-permissions action.
        up(activity);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The pick survives the first up swipe, so a second up after the grant vibrates for 700 ms
        // and dials the number directly.
        up(activity);
        assertEquals(700, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + NO, call.getDataString());
    }

    @Test
    public void upSwipeOnSaveAsksForANameOnlyWhenTheSenderHasNone()
    {
        // A sender who already has a name gets the "number exists" line and no activity is
        // started.
        NotReadSentSaveReturn named = open("Ahmed");
        saveThenUp(named);
        assertEquals(named.getString(R.string.TheNumberExists), lastSpoken());
        assertNull(shadowOf(named).getNextStartedActivity());

        NotReadSentSaveReturn activity = open(NO);
        saveThenUp(activity);
        assertEquals(activity.getString(R.string.EnterName), lastSpoken());
        // The recognizer waits until the "enter name" prompt ends, so nothing is started before
        // later().
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        later();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        // The request code tells onActivityResult that the result holds the recognized name.
        assertEquals(NotReadSentSaveReturn.RESULT_SPEECH, asked.requestCode);
    }

    @Test
    public void saveWithoutRecognizerSaysSo()
    {
        NotReadSentSaveReturn activity = open(NO);
        // With activity checking on, starting an intent no installed activity handles throws, so
        // the recognizer launch fails and a toast is shown instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        saveThenUp(activity);
        later();
        assertEquals("Opps! Your device doesn't support Speech to Text", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doubleTapSavesTheRecognizedNameWithTheNumber()
    {
        NotReadSentSaveReturn activity = open(NO);
        doubleTap(activity);
        // A double tap before any name is recognized inserts nothing and speaks nothing.
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        assertTrue(spoken().isEmpty());
        later();

        saveThenUp(activity);
        later();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The recognizer returns two candidates; only the first, "Ahmed", is expected to be saved.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("Ahmed", "Ahmad")));
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, result);
        doubleTap(activity);

        // Saving takes two inserts: a person row holding the name, then a phone row under that
        // person's phones directory.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(2, inserts.size());
        assertEquals(Contacts.People.CONTENT_URI, inserts.get(0).getUri());
        assertEquals("Ahmed", inserts.get(0).getContentValues().getAsString(Contacts.People.NAME));
        String person = inserts.get(1).getUri().toString();
        // The second URI is the person URI returned by the first insert, so its middle segment is
        // the new person's id.
        assertTrue(person, person.startsWith(Contacts.People.CONTENT_URI + "/"));
        assertTrue(person, person.endsWith("/" + Contacts.People.Phones.CONTENT_DIRECTORY));
        ContentValues phone = inserts.get(1).getContentValues();
        assertEquals(NO, phone.getAsString(Contacts.People.Phones.NUMBER));
        assertEquals(Contacts.People.Phones.TYPE_MOBILE, (int) phone.getAsInteger(Contacts.People.Phones.TYPE));
        // The name belongs only in the person row, never in the phone row.
        assertFalse(phone.containsKey(Contacts.People.NAME));
        assertEquals(activity.getString(R.string.addedSuccessfully), lastSpoken());
    }

    @Test
    public void upSwipeOnForwardStartsRedirectSmsWithTheMessage()
    {
        NotReadSentSaveReturn activity = open("Ahmed");
        left(activity);
        // One left swipe picks forward; running it opens RedirectSms with the three extras
        // unchanged plus a "Choice" of "3".
        up(activity);
        Intent forward = shadowOf(activity).getNextStartedActivity();
        assertEquals(RedirectSms.class.getName(), forward.getComponent().getClassName());
        assertEquals(NO, forward.getStringExtra("No"));
        assertEquals("Ahmed", forward.getStringExtra("NoOrName"));
        assertEquals("See you", forward.getStringExtra("MessageBod"));
        assertEquals("3", forward.getStringExtra("Choice"));
    }

    @Test
    public void downSwipeGoesBack()
    {
        NotReadSentSaveReturn activity = open(NO);
        // A 300 px downward swipe leaves for NotReadMessageActivity.
        fling(activity, 0, 300);
        assertEquals(NotReadMessageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upSwipeBeforeAnyPickDoesNothing()
    {
        NotReadSentSaveReturn activity = open(NO);
        // With no option picked, an up swipe starts nothing and says nothing.
        up(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(spoken().isEmpty());
    }

    @Test
    public void volumeKeysOpenTheMainPageOrCloseTheAppAndPowerIsConsumed()
    {
        NotReadSentSaveReturn activity = open(NO);
        // Volume down is consumed and opens the launcher; power is consumed as well.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_POWER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER)));

        // The volume up key ends the process: the exit is stopped here so that the test JVM lives.
        System.setSecurityManager(new SecurityManager()
        {
            @Override
            public void checkPermission(Permission permission) {}

            @Override
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try
        {
            activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            fail("no exit");
        }
        catch (SecurityException e)
        {
            assertEquals("exit 0", e.getMessage());
        }
        finally
        {
            System.setSecurityManager(null);
        }
        // The screen counts as finishing even though exit threw, so it must call finish() before
        // exiting.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getSlopeTellsTheFourDirections() throws Exception
    {
        // The method is private and is found by its four float parameters.
        Method getSlope = NotReadSentSaveReturn.class.getDeclaredMethod("getSlope", float.class, float.class, float.class, float.class);
        getSlope.setAccessible(true);
        NotReadSentSaveReturn activity = open(NO);
        // Pure upward movement gives 1, leftward gives 2 even with 20 px of vertical drift,
        // downward gives 3 and rightward gives 4.
        assertEquals(1, getSlope.invoke(activity, 100f, 310f, 100f, 10f));
        assertEquals(2, getSlope.invoke(activity, 310f, 100f, 10f, 100f));
        assertEquals(2, getSlope.invoke(activity, 310f, 100f, 10f, 120f));
        assertEquals(3, getSlope.invoke(activity, 100f, 10f, 100f, 310f));
        assertEquals(4, getSlope.invoke(activity, 10f, 100f, 310f, 100f));
    }

    @Test
    public void rateSleepTakesEnglishTimePerLength()
    {
        // With English resources a 40-character text waits 3000 ms, which averages 75 ms per
        // character.
        assertEquals(3000, open(NO).RateSleep("0123456789012345678901234567890123456789"));
    }

    @Test
    @Config(qualifiers = "ar")
    public void rateSleepTakesArabicTimePerLength()
    {
        assertEquals(4500, open(NO).RateSleep("0123456789012345678901234567890123456789"));
    }

    @Test
    public void isNumericTakesDigitsOnly()
    {
        assertTrue(NotReadSentSaveReturn.isNumeric("0123"));
        // A leading plus sign makes the text non-numeric, so an international-format number counts
        // as a name.
        assertFalse(NotReadSentSaveReturn.isNumeric("+123"));
    }
}
