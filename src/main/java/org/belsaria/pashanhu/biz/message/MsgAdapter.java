package org.belsaria.pashanhu.biz.message;

import android.content.Context;

import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.belsaria.pashanhu.message.MsgViewBinder;
import org.belsaria.pashanhu.message.data.Msg;

/**
 * The message list's adapter: each Msg is shown by the message row binder.
 */
public class MsgAdapter extends MultiTypeAdapter {

    public MsgAdapter(Context context, List<Msg> msgs) {
        super(msgs);
        register(Msg.class, new MsgViewBinder());
    }
}
