/*
 * Draws each conversation row from a custom layout and can hide rows by matching the extra of
 * their last message against a filter string. newView inflates the row and stores a ViewHolder in
 * its tag; bindView reads that holder to fill the icon, title, time, preview and unread badge.
 * bindView then decides visibility from the filter and the extra. The extra is read only from
 * text, image, voice and goods messages. With no filter, every row shows.
 */
package com.cn.ralronor.yzx.tool.rong.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.qt.common.util.tool.Logger;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.tool.rong.msg.GoodsMessage;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utils.TimeUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class MyConversationListAdapter extends ConversationListAdapter {

    /**
     * Caches the row's child views so bindView avoids repeated findViewById calls on recycled
     * rows.
     */
    class ViewHolder {
        TextView tvTime;
        TextView tvName;
        TextView tvNews;
        TextView tvNum;
        AsyncImageView ivImage;
        LinearLayout llItem;
    }

    /**
     * Filter matched against each message extra; it stays null with the one-argument constructor,
     * which turns filtering off.
     */
    private  String values;

    public MyConversationListAdapter(Context context, String values) {
        super(context);
        this.values  =  values;
    }

    public MyConversationListAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        View view = View.inflate(group.getContext(), R.layout.item_conversation_list, null);
        ViewHolder holder = new ViewHolder();
        holder.llItem = (LinearLayout) view.findViewById(R.id.llItem);
        holder.ivImage = (AsyncImageView) view.findViewById(R.id.ivImage);
        holder.tvName = (TextView) view.findViewById(R.id.tvName);
        holder.tvNews = (TextView) view.findViewById(R.id.tvNews);
        holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
        holder.tvNum = (TextView) view.findViewById(R.id.tvNum);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View v, int position, UIConversation data) {
        // Message types other than the four below keep this empty string, so their rows are never
        // hidden.
        String extra = "";
        MessageContent messageContent= data.getMessageContent();
        if (messageContent instanceof TextMessage) {
            TextMessage msg = (TextMessage) messageContent;
            extra = msg.getExtra();
        }else  if (messageContent instanceof ImageMessage) {
            ImageMessage msg = (ImageMessage) messageContent;
            extra = msg.getExtra();
        }else  if (messageContent instanceof VoiceMessage) {
            VoiceMessage msg = (VoiceMessage) messageContent;
            extra = msg.getExtra();
        }else  if (messageContent instanceof GoodsMessage) {
            GoodsMessage msg = (GoodsMessage) messageContent;
            extra = msg.extra;
        }
        ViewHolder holder = (ViewHolder) v.getTag();
        if (holder != null) {
            Uri uri  =  data.getIconUrl();
            // The drawable is passed as the placeholder for rows without a loadable icon.
            ImageHelper.load(v.getContext(), uri, R.drawable.a39, holder.ivImage);
            holder.tvName.setText(data.getUIConversationTitle());
            long sentTime = data.getUIConversationTime();
            String time = TimeUtils.formatTime(sentTime);
            holder.tvTime.setText(time);
            Spannable content = data.getConversationContent();
            holder.tvNews.setText(content);
            int count  = data.getUnReadMessageCount();
            // A zero count hides the badge; for example 3 unread shows "3", and 0 shows no badge
            // at all.
            if(count== 0) {
                holder.tvNum.setVisibility(View.GONE);
            }else {
                holder.tvNum.setVisibility(View.VISIBLE);
                holder.tvNum.setText(""+count);
            }
        }
        Logger.e("hello:bindView..." +  values  +", hello:"  + extra );
        // Visibility is reset on every bind because rows are recycled; without this, a row hidden
        // earlier would stay hidden for a conversation that should show.
        holder.llItem.setVisibility(View.VISIBLE);
        // A row hides only when both strings are non-empty and differ: filter "A" with extra "B"
        // hides it, extra "A" or an empty extra shows it, and an empty filter shows every row.
        if(! StringUtil.isEmpty(extra)
                && ! StringUtil.isEmpty(values)
                && ! extra.equals(values)){
            holder.llItem.setVisibility(View.GONE);
        }
    }
}
