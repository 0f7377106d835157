// Stand-in for RongCloud IMKit 2.x: the kit's template for text messages, a bubble with the text in an
// AutoLinkTextView (android.R.id.text1), dark for sent and light for received messages.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AutoLinkTextView;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

@ProviderTag(messageContent = TextMessage.class)
public class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        AutoLinkTextView tv = new AutoLinkTextView(context);
        tv.setId(android.R.id.text1);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setTextSize(16);
        return tv;
    }

    @Override
    public void bindView(View v, int position, TextMessage content, UIMessage message) {
        AutoLinkTextView tv = (AutoLinkTextView) v.findViewById(android.R.id.text1);
        tv.setBackgroundColor(message.getMessageDirection() == Message.MessageDirection.SEND
                ? Color.parseColor("#B0413E") : Color.parseColor("#EEEEEE"));
        tv.setText(content.getContent());
    }

    @Override
    public Spannable getContentSummary(TextMessage content) {
        return new SpannableString(content.getContent() == null ? "" : content.getContent());
    }

    @Override
    public void onItemClick(View v, int position, TextMessage content, UIMessage message) {
    }
}
