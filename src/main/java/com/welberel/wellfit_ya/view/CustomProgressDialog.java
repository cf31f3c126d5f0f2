package com.welberel.wellfit_ya.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Dialog with a spinning progress bar and an optional message beside it. The content is built in
 * code, so no layout resource is needed.
 */
public class CustomProgressDialog extends Dialog {

    /**
     * message may be null; the text is then hidden and only the spinner shows.
     */
    public CustomProgressDialog(Context context, int themeResId, String message) {
        super(context, themeResId);

        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density + 0.5f);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = padding;
        if (message == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(message);
        }
        layout.addView(textView, textParams);

        setContentView(layout);
    }
}
