/*
 * Publishes the check box's checked-state changes as an RxJava stream. Every constructor calls
 * init, which installs a listener that pushes each new checked value into one shared
 * PublishSubject, and getCheckedChangeObservable hands out that subject; subscribers only receive
 * changes made after they subscribe.
 */
package org.belsaria.pashanhu.uikit;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxCheckBox extends AppCompatCheckBox {
    private PublishSubject<Boolean> subject = PublishSubject.create();

    public RxCheckBox(Context context) {
        super(context);
        init();
    }

    public RxCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RxCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The listener set here is the view's only OnCheckedChangeListener, so a later
     * setOnCheckedChangeListener call replaces it and the subject stops emitting.
     */
    private void init() {
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                subject.onNext(b);
            }
        });
    }

    public Observable<Boolean> getCheckedChangeObservable() {
        return subject;
    }
}
