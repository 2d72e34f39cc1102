/*
 * Renders chat messages as bubbles whose side, layout direction, padding, background and text
 * color depend on the message's direction field. The body goes through HtmlTextHelper.format
 * before display, and the date is shown as stored. Every bind sets both branches' properties, so
 * recycled rows carry no styling from a previous message.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import text.HtmlTextHelper;

import com.syrarex.lifestyle.Model.Message;
import com.syrarex.lifestyle.R;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder>
{

    private List<Message> messages;
    private Context context;


    public MessageAdapter(List<Message> messages, Context context)
    {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, final int position) {

        Message m=messages.get(position);

        holder.bodyText.setText(HtmlTextHelper.format(m.getBody()));

        holder.dateText.setText(m.getCreateDate());

        // Only the string "1" selects the end-aligned style, with RTL direction, the outgoing
        // bubble and black text. Any other value gets the start-aligned incoming style with white
        // text.
        if(m.getDirection().equals("1")){
            holder.bubbleLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            holder.rowLayout.setGravity(Gravity.END);
            // The 60 px row padding on the opposite side keeps a gap from the far edge, and the
            // body padding is mirrored between the two branches.
            holder.rowLayout.setPadding(60,0,0,0);

            holder.bodyText.setPadding(40,20,60,20);

            holder.bubbleLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_bg_outgoing_bubble));

            holder.bodyText.setTextColor(context.getResources().getColor(R.color.black));

        }else{
            holder.bubbleLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            holder.rowLayout.setGravity(Gravity.START);
            holder.rowLayout.setPadding(0,0,60,0);

            holder.bodyText.setPadding(60,20,40,20);

            holder.bubbleLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_bg_incoming_bubble));


            holder.bodyText.setTextColor(context.getResources().getColor(R.color.white));
        }

    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup v, int i) {
        View view= LayoutInflater.from(v.getContext()).inflate(R.layout.message_items_layout,v,false);

        return new MessageViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return messages.size();
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder
    {
        private TextView bodyText;
        private TextView dateText;
        private RelativeLayout bubbleLayout;
        private LinearLayout rowLayout;

        public MessageViewHolder(View itemView)
        {
            super(itemView);
            bodyText=itemView.findViewById(R.id.message_txt);
            dateText=itemView.findViewById(R.id.message_date);
            bubbleLayout=itemView.findViewById(R.id.message_card);
            rowLayout=itemView.findViewById(R.id.message_layout);

            // The font is loaded from the outer adapter's context each time a view holder is
            // created, and only the date uses it.
            Typeface light = ResourcesCompat.getFont(context, R.font.light);
            dateText.setTypeface(light);

        }

    }
}
