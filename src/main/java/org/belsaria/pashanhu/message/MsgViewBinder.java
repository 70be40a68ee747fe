package org.belsaria.pashanhu.message;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import im.ycz.zrouter.Nav;

import me.drakeet.multitype.ItemViewBinder;

import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.common.utils.JMFImageCompat;
import org.belsaria.pashanhu.common.view.MenuListDialog;
import org.belsaria.pashanhu.message.data.Msg;

/**
 * Binds Msg items to rows. Click handlers are attached once per holder and read the item by
 * adapter position when the event fires, so they follow removals.
 */
public class MsgViewBinder extends ItemViewBinder<Msg, MsgViewBinder.MsgHolder> {

    @NonNull
    @Override
    protected MsgHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.layout_msg_item, parent, false);
        MsgHolder holder = new MsgHolder(view);

        holder.setOnItemLongClickListner((v, position) -> {
            // show dialog
            MenuListDialog dialog = new MenuListDialog(v.getContext(), new String[]{"删除"});
            dialog.setOnMenuDialogItemClickListener(optionIndex -> {
                if (optionIndex == 0) {
                    // The item is read before it is removed, so the delete targets the message
                    // that was pressed.
                    Msg msg = (Msg) getAdapter().getItems().get(position);
                    MsgUnreadCounter.getInstance().deleteMessage(msg);

                    // The row is removed locally right after the delete is sent, without waiting
                    // for the server result.
                    getAdapter().getItems().remove(position);
                    getAdapter().notifyItemRemoved(position);
                }
            });
            dialog.show();
        });

        holder.setOnClickListener((v, position) -> {
            Msg msg = (Msg) getAdapter().getItems().get(position);
            // Cleared here as well as in readMessage, so notifyItemChanged below redraws the row
            // without the red dot.
            msg.unread = false;

            Nav.from(v.getContext()).to(msg.targetUrl);

            getAdapter().notifyItemChanged(position);

            MsgUnreadCounter.getInstance().readMessage(msg);
        });

        return holder;
    }

    @Override
    protected void onBindViewHolder(@NonNull MsgHolder holder, @NonNull Msg item) {
        holder.setMsg(item);
    }

    /**
     * Holds the row views and the currently bound Msg. The binder sets the listeners after
     * construction.
     */
    protected static final class MsgHolder extends RecyclerView.ViewHolder {

        private Msg msg;
        private ImageView avatarV;
        private TextView nameV;
        private TextView contentV;
        private TextView timeV;
        private ImageView reddotV;
        private Button actionBtn;

        private OnItemClickListener onItemClickListener;
        private OnItemLongClickListener onItemLongClicklistener;

        public MsgHolder(View itemView) {
            super(itemView);

            avatarV = (ImageView) itemView.findViewById(R.id.avatar);
            nameV = (TextView) itemView.findViewById(R.id.name);
            contentV = (TextView) itemView.findViewById(R.id.content);
            timeV = (TextView) itemView.findViewById(R.id.time);
            reddotV = (ImageView) itemView.findViewById(R.id.reddot);
            actionBtn = (Button) itemView.findViewById(R.id.btn_msg_action);

            // Returning true consumes the long press, so the normal click listener does not also
            // fire.
            itemView.setOnLongClickListener(view -> {
                if (onItemLongClicklistener != null) {
                    onItemLongClicklistener.onClick(view, getAdapterPosition());
                }

                // mean consume event
                return true;
            });

            // Reads the msg from the latest setMsg, so it follows holder reuse.
            avatarV.setOnClickListener(view -> {
                Nav.from(avatarV.getContext()).to(JMFEnvironment.getDomainWithScheme()
                        + "/app/index.html#/user-home/" + msg.senderName + "/post-list");
            });

            itemView.setOnClickListener(view -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(view, getAdapterPosition());
                }
            });

            // The accept button marks the message read and opens joinUrl. setMsg disables it once
            // msg.isJoined is true.
            actionBtn.setOnClickListener(view -> {
                MsgUnreadCounter.getInstance().readMessage(msg);
                Nav.from(itemView.getContext()).to(msg.joinUrl);
            });
        }

        public void setMsg(Msg msg) {
            this.msg = msg;

            Glide.with(itemView.getContext())
                    .load(JMFImageCompat.getThumbnailAvatar(JMFImageCompat.getCompatibleImageUrl(msg.senderAvatar)))
                    .asBitmap()
                    .placeholder(R.color.gray_03)
                    .error(R.color.gray_03)
                    .into(avatarV);

            nameV.setText(msg.senderNick);

            // show content as html; attention: it do not full support html spec
            contentV.setText(Html.fromHtml(msg.content != null ? msg.content : ""));

            timeV.setText(msg.sendTime);

            reddotV.setVisibility(msg.unread ? View.VISIBLE : View.GONE);

            // Both branches set the button state because recycled holders keep the previous item's
            // visibility and text.
            if ("CIRCLE_INVITE".equals(msg.bizType)) {
                actionBtn.setVisibility(View.VISIBLE);

                actionBtn.setEnabled(!msg.isJoined);
                actionBtn.setText(msg.isJoined ? "已接受" : "接受");
            } else {
                actionBtn.setVisibility(View.GONE);
            }
        }

        public void setOnItemLongClickListner(OnItemLongClickListener listner) {
            onItemLongClicklistener = listner;
        }

        public void setOnClickListener(OnItemClickListener listener){
            this.onItemClickListener = listener;
        }
    }

    public interface OnItemClickListener {
        public void onClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        public void onClick(View view, int position);
    }
}
