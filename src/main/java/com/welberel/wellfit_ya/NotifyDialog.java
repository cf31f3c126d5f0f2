/*
 * Shows a message in the goal_dialog layout, taken from the dlg_content_string extra of the
 * starting intent, with an OK button that finishes the activity; touching outside does not close
 * it.
 */
package com.welberel.wellfit_ya;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class NotifyDialog extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goal_dialog);
        setFinishOnTouchOutside(false);

        Intent intent = getIntent();
        // Read before initView is called, because initView puts this text into the content view.
        contentString = intent.getStringExtra("dlg_content_string");

        initView();
    }

    TextView contentTextView;
    TextView btnTextView;
    String contentString;

    private void initView() {

        contentTextView = (TextView) findViewById(R.id.goalContent);
        contentTextView.setText(contentString);

        btnTextView = (TextView) findViewById(R.id.goalDlgBtn);
        btnTextView.setText(getString(android.R.string.ok));
        btnTextView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
