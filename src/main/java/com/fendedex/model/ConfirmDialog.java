/*
 * Builds a titled dialog from the fendedex_confirm layout. Its message and each button become
 * visible only once their setter runs, so a caller shows just the parts it configured.
 */
package com.fendedex.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fendedex.sdk.r.R;

/**
 * A question with up to two buttons; right_text in the title bar closes it. A button runs its
 * listener and closes the dialog. setContentView(View) fills the body and keeps the rest.
 */
class ConfirmDialog extends PermissionDialog {

    ConfirmDialog(Context context) {
        // The cast means the Context passed in must be an Activity, or construction throws
        // ClassCastException.
        super((android.app.Activity) context);
        // super.setContentView sets the whole layout once; this class's own override would instead
        // replace only the body.
        super.setContentView(R.layout.fendedex_confirm);
        findViewById(R.id.right_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    @Override
    public void setContentView(View view) {
        // Clears the body first, so each call replaces earlier content; the new view is sized to
        // wrap its content.
        FrameLayout body = findViewById(R.id.confirm_body);
        body.removeAllViews();
        body.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setTitle(int titleId) {
        ((TextView) findViewById(R.id.confirm_title)).setText(titleId);
    }

    public void setMessage(int messageId) {
        TextView message = findViewById(R.id.confirm_message);
        message.setText(messageId);
        message.setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        button(R.id.confirm_positive, textId, listener);
    }

    public void setNegativeButton(int textId, View.OnClickListener listener) {
        button(R.id.confirm_negative, textId, listener);
    }

    private void button(int id, int textId, final View.OnClickListener listener) {
        TextView button = findViewById(id);
        button.setText(textId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog and its views.
                listener.onClick(v);
                dismiss();
            }
        });
    }
}
