package com.fenbetor.egodrug.purchaser.module.me;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.fenbetor.egodrug.purchaser.R;

/**
 * One-line text entry at the bottom of the screen (the profile's nickname). The submit button hands
 * the entered text to the listener; closing is left to the listener.
 */
public class CommentDialog extends Dialog {

    private EditText commentEdit;
    private CommentListener commentListener;

    public CommentDialog(Context context) {
        super(context, R.style.myDialogBottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comment);
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        commentEdit = (EditText) findViewById(R.id.et_comment);
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = commentEdit.getText().toString().trim();
                // Nothing entered: nothing to submit.
                if (text.length() > 0 && commentListener != null) {
                    commentListener.onCommentSubmit(text);
                }
            }
        });
    }

    public void setCommentListener(CommentListener commentListener) {
        this.commentListener = commentListener;
    }

    public interface CommentListener {
        void onCommentSubmit(String text);
    }
}
