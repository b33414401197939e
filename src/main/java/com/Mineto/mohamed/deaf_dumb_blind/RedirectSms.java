package com.Mineto.mohamed.deaf_dumb_blind;

import android.support.v7.app.AppCompatActivity;

/**
 * The page that forwards a message. It stands for a page of the larger app.
 */
public class RedirectSms extends AppCompatActivity
{
}
