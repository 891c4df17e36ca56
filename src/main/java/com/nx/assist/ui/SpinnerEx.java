package com.nx.assist.ui;

import android.content.Context;

import androidx.appcompat.widget.AppCompatSpinner;

public class SpinnerEx extends AppCompatSpinner {


    public SpinnerEx(Context context) {
        super(context);
    }



}
