package com.Mineto.mohamed.deaf_dumb_blind;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Contacts;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * On this screen, sideways swipes pick among return call, save and forward, the up swipe runs the
 * pick, and a double tap saves the contact.
 */
public class NotReadSentSaveReturn  extends AppCompatActivity implements TextToSpeech.OnInitListener, GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener
{
    private GestureDetectorCompat DetectMe;
    private SQLiteDatabase db;
    private TextToSpeech tts;
    private String MessageBody = "" ;
    private String ttsRate;
    private String SpeachResult;


    private String PhoneNo ="";
    int count= 0;
    int countChoice = 0;
    Uri contactUri;
    Uri phonesUri;
    private int operationCount=0;
    private String NoOrName = "";
    private int readStateActivity=0;//mean not read yet
    private String tour="";
    private final Handler handler = new Handler();
    protected static final int RESULT_SPEECH = 1;


    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_read_sent_save_return);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);



        if( getIntent() != null && getIntent().getExtras() != null)
        {
            // These extra keys must match the sending activity. The same keys are forwarded to
            // RedirectSms.
            PhoneNo = getIntent().getExtras().getString("No");
            NoOrName = getIntent().getExtras().getString("NoOrName");
            MessageBody = getIntent().getExtras().getString("MessageBod");

        }
        tts = new TextToSpeech(this, this);
        DetectMe=new GestureDetectorCompat(this, this);
        //for speech
        db = openOrCreateDatabase("DDB", MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS DDB(rollno VARCHAR,type VARCHAR,speechRate VARCHAR,help VARCHAR,countSms VARCHAR,countMissed VARCHAR,Tour VARCHAR);");
        // récupérer les lignes de la table
        Cursor c = db.rawQuery("SELECT * FROM DDB", null);
        if (c.moveToFirst()) {
            // Columns are read by position: 2 is speechRate and 6 is Tour. Only the first row is
            // used. DDB must already hold a row with a numeric rate, or parseFloat below fails.
            ttsRate=c.getString(2);
            //for for tour processes
            tour=c.getString(6);
        }
        c.close();

        tts.setSpeechRate(Float.parseFloat(ttsRate));
    }

    protected void onActivityResult(int requestCode, int resultCode , Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_SPEECH :
            {
                if (resultCode == RESULT_OK && data != null)
                {
                    ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the top-ranked recognition hypothesis is kept.
                    SpeachResult = text.get(0);
                }
                break;
            }
        }
    }

    public static boolean isNumeric(String str)
    {
        return str.matches("-?\\d+(\\.\\d+)?");
    }
    @Override
    public void onInit(int status)
    {
        ////read by speaker
        if(readStateActivity==0)
        {
            speakOut(getResources().getString(R.string.NotReadSentSaveReturnPage));
            readStateActivity=1;
        }

        //tour
        if(tour.equals("1"))
        {


            //view current page tour 14 tap screen to hear current page
            // speakOut flushes the queue, so the tour waits for the intro's estimated speaking
            // time, without holding the screen. Otherwise it would cut the intro off.
            handler.postDelayed(() -> speakOut(getResources().getString(R.string.inf14)),
                    RateSleep(getResources().getString(R.string.NotReadSentSaveReturnPage)));
        }

    }



    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        return false;
    }


    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        // This saves the name recognition last returned, if any, and confirms only a saved contact.
        if (TextUtils.isEmpty(SpeachResult))
        {
            return false;
        }
        createContact(SpeachResult,PhoneNo);
        if (contactUri != null)
        {
            speakOut(getResources().getString(R.string.addedSuccessfully));
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
            {
                // This closes every activity in the task and then ends the process.
                finishAffinity();
                System.exit(0);
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            {
                Intent i=new Intent(this,MainActivity.class);
                startActivity(i);
                return true;
            }
            case KeyEvent.KEYCODE_POWER:
            {
                // The key event is consumed so the system does not handle it here.
                return true;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        switch (getSlope(e1.getX(), e1.getY(), e2.getX(), e2.getY()))
        {
            //up
            case 1:
            {
                try
                {
                    // countChoice stays 0 until a sideways choice swipe sets it. Until then this
                    // swipe matches no branch and does nothing.
                    if(countChoice == 1)
                    {
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(700);

                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:"+PhoneNo));
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                        {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 2);
                            return true;
                        }
                        startActivity(callIntent);
                        operationCount=1;
                    }
                    else if(countChoice == 2)
                    {
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(700);
                        // A numeric NoOrName means the sender has no saved name. It matches an
                        // optional minus sign, digits and an optional decimal part, so "0123"
                        // passes but "+123" or a number with spaces does not. A null value throws
                        // here and is swallowed by the catch below.
                        if(isNumeric(NoOrName))
                        {
                            speakOut(getResources().getString(R.string.EnterName));
                            // The recognizer opens once the prompt has had its estimated speaking time.
                            handler.postDelayed(this::EnterSpeach, RateSleep(getResources().getString(R.string.EnterName)));

                        }
                        else
                        {
                            speakOut(getResources().getString(R.string.TheNumberExists));
                        }

                        operationCount=2;
                    }

                    else if(countChoice == 3)
                    {
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(700);
                        Intent intent=new Intent(this,RedirectSms.class);
                        intent.putExtra("No",PhoneNo);
                        intent.putExtra("NoOrName",NoOrName);
                        intent.putExtra("MessageBod",MessageBody);
                        intent.putExtra("Choice","3");
                        startActivity(intent);
                        operationCount=3;
                    }
                }catch (Exception e){}
                return true;
            }
            //down
            case 2:
            {
                try
                {
                    //go down Logic
                    count--;
                    count%=3;
                    if(count==0)
                    {
                        count=3;
                    }
                    //add this lines because in java the modules operator don't work for negative numbers
                    count%=3;
                    // Java's % keeps the sign of the left operand, so -1 % 3 is -1; these branches
                    // fold the result back into 1..3. The first down swipe goes from 0 to -1 and
                    // then to 3. After that the values cycle 3, 2, 1, 3, because 1 drops to 0,
                    // which becomes 3.
                    if(count==0)
                    {
                        count=3;
                    }
                    else if(count==-1)
                    {
                        count=3;
                    }
                    else if(count==-2)
                    {
                        count=2;
                    }
                    switch (count)
                    {
                        case 1:
                        {
                            speakOut(getResources().getString(R.string.ReturnCall));
                            countChoice = 1;
                            break;
                        }
                        case 2:
                        {
                            speakOut(getResources().getString(R.string.save));
                            countChoice = 2;
                            break;
                        }
                        case 3:
                        {
                            speakOut(getResources().getString(R.string.RedirectMessage));
                            countChoice = 3;
                            break;
                        }

                    }
                }catch (Exception e){}
                return true;
            }
            //left
            case 3:
            {
                //go left Logic
                Intent intent = new Intent(this, NotReadMessageActivity.class);
                startActivity(intent);
                return true;
            }
            //right
            case 4:
            {
                try
                {
                    //go right Logic
                    count++;
                    // Right swipes cycle 1, 2, 3, 1. From 0 the first swipe gives 1, and 4 % 3 ==
                    // 0 becomes 3 only when count was 2.
                    count%=3;
                    if(count==0)
                    {
                        count=3;
                    }
                    switch (count)
                    {
                        case 1:
                        {
                            speakOut(getResources().getString(R.string.ReturnCall));
                            countChoice = 1;
                            break;
                        }
                        case 2:
                        {
                            speakOut(getResources().getString(R.string.save));
                            countChoice = 2;
                            break;
                        }
                        case 3:
                        {
                            speakOut(getResources().getString(R.string.RedirectMessage));
                            countChoice = 3;
                            break;
                        }

                    }
                }catch (Exception e){}
                return true;
            }

        }
        return false;
    }


    //create a contact with the given name and mobile number
    private void createContact(String nm,String phno)
    {
        ContentValues cv = new ContentValues();
        cv.put(Contacts.People.NAME, nm);
        // The first insert creates the person and returns its URI. The phone number is inserted
        // under that person's phones directory.
        contactUri = getContentResolver().insert(Contacts.People.CONTENT_URI, cv);
        if (contactUri == null)
        {
            return;
        }
        phonesUri = Uri.withAppendedPath(contactUri,Contacts.People.Phones.CONTENT_DIRECTORY);
        // The values are cleared so the name is not sent with the phone insert.
        cv.clear();
        cv.put(Contacts.People.Phones.TYPE, Contacts.People.Phones.TYPE_MOBILE);
        cv.put(Contacts.People.Phones.NUMBER, phno);
        contactUri = getContentResolver().insert(phonesUri,cv);
    }


    private int getSlope(float x1, float y1, float x2, float y2)
    {
        //get angle to know in which side of device the user swap  by fingers
        double angle = Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));
        //up
        if (angle > 45 && angle <= 135)
        {
            return 1;
        }
        //down
        if (angle >= 135 && angle <= 180 || angle < -135
                && angle > -180)
        {
            return  2;
        }
        //right to left right from the app's side and not go right to left from right of device
        if (angle < -45 && angle >= -135)
        {
            return  3;
        }
        //left to right
        if (angle > -45 && angle <= 45)
        {
            return 4;
        }
        return 0;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The detector sees every event before the default handling.
        this.DetectMe.onTouchEvent(event);
        // Be sure to call the superclass implementation
        return super.onTouchEvent(event);
    }
    @Override
    public void onDestroy()
    {
        // Shutdown TTS
        if (tts != null)
        {
            // Speech is stopped before shutdown, which releases the engine.
            tts.stop();
            tts.shutdown();
        }
        handler.removeCallbacksAndMessages(null);
        db.close();
        super.onDestroy();
    }
    private void speakOut(String text)
    {
        // QUEUE_FLUSH drops anything still being spoken.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    public void EnterSpeach()
    {
        try
        {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH );
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
            try
            {
                startActivityForResult(intent, RESULT_SPEECH);
                // startActivityForResult returns at once and the text arrives later in
                // onActivityResult, so this reset does not erase it. If no recognizer exists, this
                // assignment is skipped.
                SpeachResult = "";
            }
            catch (ActivityNotFoundException e)
            {
                Toast.makeText(getApplicationContext(),"Opps! Your device doesn't support Speech to Text",Toast.LENGTH_SHORT).show();
            }

        }
        catch(Exception e)
        {
            speakOut(getResources().getString(R.string.PhoneDoesNotSupportTheConversion));
        }


    }



    public long RateSleep(String SpeechRead)
    {
        long x;
        x=3000;

        String m=getResources().getString(R.string.m);
        if(m.equals("m"))
        {
            // The speaking time is estimated from text length: 3000 ms per 40 characters, or 4500
            // per 40 for the other marker. Any other marker leaves a fixed 3000. Multiplying
            // before dividing keeps short text from rounding to 0; for example, 20 characters give
            // 1500 ms and 80 give 6000. The speech rate is not taken into account.
            x=3000*SpeechRead.length()/40;
        }

        else if(m.equals("م"))
        {
            x=4500*SpeechRead.length()/40;
        }


        return x;
    }




}
