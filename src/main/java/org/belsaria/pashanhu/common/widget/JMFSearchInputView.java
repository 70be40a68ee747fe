/*
 * Wraps an EditText from an inflated layout as a search box with a prompt and a clear button. A
 * text watcher shows the prompt only while the text is empty and shows the clear button only while
 * it is not. Visibility changes only after the first edit, so the layout decides the initial
 * state. The clear button and clear() both set empty text, and this goes back through the same
 * watcher. The cursor is visible only while the field has focus.
 */
package org.belsaria.pashanhu.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.belsaria.pashanhu.common.R;

/**
 * 对EditText的包装，提供搜索框常用功能封装
 */
public class JMFSearchInputView extends FrameLayout {

    /**
     * The inner EditText. Callers reach it through getRealEditText and addTextChangedListener.
     */
    private EditText mRealEdit;
    private TextView mPromptText;
    private ImageView mClearBtn;

    public JMFSearchInputView(Context context) {
        super(context);
        init();
    }

    public JMFSearchInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JMFSearchInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.jmf_search_input_view, this, true);
        mRealEdit = (EditText) v.findViewById(R.id.jmf_search_input_edit);
        mPromptText = (TextView) v.findViewById(R.id.jmf_search_input_prompt);
        mClearBtn = (ImageView) v.findViewById(R.id.jmf_search_input_clear);

        // 输入框的焦点获取与失去会导致光标的出现与消失
        mRealEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The cursor is shown while the field has focus and hidden when focus moves away.
                mRealEdit.setCursorVisible(hasFocus);
            }
        });

        mRealEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The prompt and the clear button are always in opposite states.
                boolean empty = s.toString().isEmpty();
                mPromptText.setVisibility(empty ? View.VISIBLE : View.GONE);
                mClearBtn.setVisibility(empty ? View.GONE : View.VISIBLE);
            }
        });

        mClearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides this button and shows the
                // prompt again.
                mRealEdit.setText("");
            }
        });
    }

    /**
     * Adds to the inner watcher rather than replacing it, so the prompt and clear button keep
     * working.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        mRealEdit.addTextChangedListener(watcher);
    }

    /**
     * Changes made directly to the returned EditText's text still go through the watcher, so the
     * prompt and clear button stay in step.
     */
    public EditText getRealEditText() {
        return mRealEdit;
    }

    public void clear() {
        mRealEdit.setText("");
    }
}
