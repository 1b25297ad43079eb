/*
 * Stand-in for the chat SDK's chat screen: a plain screen that shows the title, user and group it
 * was opened with, in the colours g_2.a holds. No chat happens.
 */
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meiqia.meiqiasdk.util.g_2;

public class ChatActivity extends Activity {
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_GROUP_ID = "groupId";

    TextView titleView;
    TextView bodyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView = new TextView(this);
        titleView.setText(g_2.a(this).e().i);
        titleView.setBackgroundColor(g_2.a.c);
        titleView.setTextColor(g_2.a.f);
        bodyView = new TextView(this);
        bodyView.setText("user: " + getIntent().getStringExtra(EXTRA_USER_ID)
                + "\ngroup: " + getIntent().getStringExtra(EXTRA_GROUP_ID));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(g_2.a.d);
        layout.addView(titleView);
        layout.addView(bodyView);
        setContentView(layout);
    }
}
