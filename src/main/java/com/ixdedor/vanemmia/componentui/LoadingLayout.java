package com.ixdedor.vanemmia.componentui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lagufullalbumoffline.sholawatnissasabyan.R;

/**
 * Stands in for a list while it loads: a progress spinner, or a message that runs the
 * setOnclick listener when tapped (e.g. to retry).
 */
public class LoadingLayout extends FrameLayout {
    private ProgressBar progressBar;
    private TextView messageView;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_loading, this, true);
        progressBar = (ProgressBar) findViewById(R.id.loadingProgress);
        messageView = (TextView) findViewById(R.id.loadingMessage);
    }

    /**
     * true: the spinner alone; false: the empty-list message alone.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            messageView.setText(R.string.empty_list);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows msg, with the spinner too when loading is true.
     */
    public void showMessage(String msg, boolean loading) {
        messageView.setText(msg);
        messageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs listener when the message is tapped.
     */
    public void setOnclick(View.OnClickListener listener) {
        messageView.setOnClickListener(listener);
    }
}
