package com.obrilio.net;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilio.data.Message;
import com.obrilio.db.ContactManager;
import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.ImageCompression;
import com.obrilio.logic.LogicManager;

import java.io.File;
import java.util.List;

public class AdapterChats extends ArrayAdapter<Message> {

    private List<Message>items;
    private LayoutInflater inflater;
    private long idparent;
    private Context context;

    ContactManager cm;
    MessageManager mm;
    String mycode;

    public AdapterChats(Context context, List<Message> items) {
        super(context, R.layout.message_myitem, items);
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        idparent = 0;
        cm = new ContactManager(context);
        mm = new MessageManager(context);
        mycode = MainActivity.getMyCode(context);
    }

    @Override
    public int getCount(){
        return items != null ? items.size() : 0;
    }
    @Override
    public Message getItem(int position){
        return items != null ? items.get(position) : null;
    }
    @Override
    public long getItemId(int position) {
        return items != null ? items.get(position).id : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemview = convertView;

        try {
            final Message message = getItem(position);
            if (message != null && message.contact != null) {

                //set unread count
                if (message.contact.type == 1 || message.contact.type == 6) {
                    message.contact.unReadMessages = mm.getCountUnreadMessagesFromTo(message.contact.code, message.contact.account);
                }else if (message.contact.type == 8 || message.contact.type == 5) {
                    if (LogicManager.isValidMail(message.contact.code))
                        message.contact.unReadMessages = mm.getCountUnreadMessagesFromTo(message.contact.code, message.contact.account);
                }


                ViewHolder holderview ;
                if (itemview == null) {
                    itemview = View.inflate(context, R.layout.message_recent, null);
                    holderview = new ViewHolder();
                    holderview.messageText = (TextView) itemview.findViewById(R.id.message_contactitem_text);
                    holderview.nameContact = (TextView) itemview.findViewById(R.id.message_contactitem_name);
                    holderview.logo = (ImageView)itemview.findViewById(R.id.message_contactitem_obrilio);
                    holderview.messageDate = (TextView) itemview.findViewById(R.id.message_contactitem_date_receive);
                    holderview.imageContact = (ImageView) itemview.findViewById(R.id.message_contactitem_image);
                    holderview.initial = (TextView) itemview.findViewById(R.id.message_contactitem_initial);
                    holderview.sync = (ImageView) itemview.findViewById(R.id.message_contactitem_sync);
                    holderview.on = (ImageView) itemview.findViewById(R.id.contact_child_on);
                    holderview.count = (TextView) itemview.findViewById(R.id.contact_child_count);
                    itemview.setTag(R.layout.message_recent, holderview);
                } else {
                    holderview = (ViewHolder) itemview.getTag(R.layout.message_recent);
                    if (holderview == null) {
                        itemview = View.inflate(context, R.layout.message_recent, null);
                        holderview = new ViewHolder();
                        holderview.messageText = (TextView) itemview.findViewById(R.id.message_contactitem_text);
                        holderview.nameContact = (TextView) itemview.findViewById(R.id.message_contactitem_name);
                        holderview.logo = (ImageView)itemview.findViewById(R.id.message_contactitem_obrilio);
                        holderview.messageDate = (TextView) itemview.findViewById(R.id.message_contactitem_date_receive);
                        holderview.imageContact = (ImageView) itemview.findViewById(R.id.message_contactitem_image);
                        holderview.initial = (TextView) itemview.findViewById(R.id.message_contactitem_initial);
                        holderview.sync = (ImageView) itemview.findViewById(R.id.message_contactitem_sync);
                        holderview.on = (ImageView) itemview.findViewById(R.id.contact_child_on);
                        holderview.count = (TextView) itemview.findViewById(R.id.contact_child_count);
                        itemview.setTag(R.layout.message_recent, holderview);
                    }
                }
                holderview.nameContact.setText(message.contact.getShowName());
                if (message.contact.unReadMessages > 0) {
                    holderview.count.setText((String.valueOf(message.contact.unReadMessages)));
                    holderview.count.setVisibility(View.VISIBLE);
                }else {
                    holderview.count.setVisibility(View.GONE);
                }
                if (message.contact.isOnline()) {
                    holderview.on.setVisibility(View.VISIBLE);
                }else {
                    holderview.on.setVisibility(View.GONE);
                }

                if (message.sync) {
                    holderview.sync.setImageResource(R.drawable.sync_on);
                    holderview.sync.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                }else {
                    holderview.sync.setImageResource(R.drawable.sync_off);
                    holderview.sync.setBackground(context.getResources().getDrawable(R.drawable.circle_red));
                }

                File f = new File(message.contact.photo);
                if (f.exists()) {
                    Bitmap b = ImageCompression.getCircleBitmap(message.contact.photo);
                    if (b != null) {
                        holderview.imageContact.setImageBitmap(b);
                        holderview.imageContact.setVisibility(View.VISIBLE);
                        holderview.initial.setVisibility(View.GONE);
                    } else {
                        holderview.imageContact.setVisibility(View.GONE);
                        holderview.initial.setVisibility(View.VISIBLE);
                        holderview.initial.setText(message.contact.getShowName().substring(0, 1));
                        switch (message.contact.type) {
                            case 1: {
                                holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                                holderview.logo.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 2: {
                                holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_green_lite));
                                holderview.logo.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 3: {
                                holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_green_lite));
                                holderview.logo.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 5: {
                                holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_red));
                                holderview.logo.setVisibility(View.GONE);
                                break;
                            }
                            case 6: {
                                holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                                holderview.logo.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 8: {
                                holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_red));
                                holderview.logo.setVisibility(View.GONE);
                                break;
                            }
                        }
                    }
                }
                else {
                    holderview.imageContact.setVisibility(View.GONE);
                    holderview.initial.setVisibility(View.VISIBLE);
                    holderview.initial.setText(message.contact.getShowName().substring(0, 1));
                    switch (message.contact.type) {
                        case 1: {
                            holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                            holderview.logo.setVisibility(View.VISIBLE);
                            break;
                        }
                        case 2: {
                            holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_green_lite));
                            holderview.logo.setVisibility(View.VISIBLE);
                            break;
                        }
                        case 3: {
                            holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_green_lite));
                            holderview.logo.setVisibility(View.VISIBLE);
                            break;
                        }
                        case 5: {
                            holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_red));
                            holderview.logo.setVisibility(View.GONE);
                            break;
                        }
                        case 6: {
                            holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                            holderview.logo.setVisibility(View.VISIBLE);
                            break;
                        }
                        case 8: {
                            holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_red));
                            holderview.logo.setVisibility(View.GONE);
                            break;
                        }
                    }
                }

                holderview.messageText.setText(Html.fromHtml(message.text));
                holderview.messageText.setMovementMethod(LinkMovementMethod.getInstance());

                if (!message.read) {
                    Typeface ty = Typeface.create("", Typeface.BOLD);
                    holderview.messageText.setTypeface(ty);
                }else {
                    Typeface ty = Typeface.create("", Typeface.NORMAL);
                    holderview.messageText.setTypeface(ty);
                }

                holderview.messageDate.setText(message.getShortDateReceive());

                if (message.securetime > 0) {
                    holderview.messageText.setTextColor(context.getResources().getColor(R.color.red_dark));
                    holderview.messageText.setText(context.getResources().getString(R.string.message_secure_text));
                } else {
                    holderview.messageText.setTextColor(holderview.messageDate.getTextColors());
                }

                itemview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            Intent intent = new Intent(context, MessageActivity.class);
                            intent.putExtra("mailcontact",message.contact.code);
                            intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                    }
                });
                holderview.messageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            Intent intent = new Intent(context, MessageActivity.class);
                            intent.putExtra("mailcontact",message.contact.code);
                            intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                    }
                });
                holderview.messageDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            Intent intent = new Intent(context, MessageActivity.class);
                            intent.putExtra("mailcontact",message.contact.code);
                            intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                    }
                });
            }
        }catch (Exception e) {
            FileServer.saveException("AdapterChats",e.toString(),context);
        }
        return itemview;
    }

    static class ViewHolder {
        TextView nameContact;
        TextView messageText;
        TextView messageDate;
        TextView initial;
        TextView count;
        ImageView logo;
        ImageView imageContact;
        ImageView sync;
        ImageView on;
    }

}
