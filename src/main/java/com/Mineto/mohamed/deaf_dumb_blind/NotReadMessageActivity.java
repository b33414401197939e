package com.Mineto.mohamed.deaf_dumb_blind;

import android.support.v7.app.AppCompatActivity;

/**
 * The page a down swipe goes back to. It stands for a page of the larger app.
 */
public class NotReadMessageActivity extends AppCompatActivity
{
}
