/*
 * Binds each row of a message cursor into one entry of a history list. For every row, bindView
 * builds a Message with MessageManager.getFillMessage and deletes it from storage if it has no
 * contact. Otherwise it picks an icon, a coloured circle, an action label and a description from
 * message.action, and for actions 18, 20 and 23 also from message.type. It then attaches click
 * listeners that start an activity or call DashboardFragment.mListener.onFragmentInteraction with
 * a screen number. Last it fills in the date, sender name, message text, read state and avatar.
 * The shared state is the cached user code, one MessageManager, the targetScreen field, and the
 * static MainActivity.comment and CommentActivity.message, which are set just before navigating.
 */
package com.obrilio.net;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.data.Destacado;
import com.obrilio.data.Message;
import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.ImageCompression;
import com.obrilio.logic.LogicManager;

import java.io.File;

/**
 * CursorAdapter calls newView only when it has no recycled row to reuse, and calls bindView for
 * every row that comes on screen. Every visual property and listener therefore has to be set, or
 * reset, on each bind.
 */
public class CursorAdapterHistory extends CursorAdapter {
    /**
     * The current user's code, read once when the adapter is built. bindView compares it with the
     * contact code, ignoring case, to decide whether to prefix the text with "Yo: ". The
     * message-opening listeners do not use this copy; they call MainActivity.getMyCode again on
     * each tap.
     */
    String mycode;
    /**
     * One MessageManager shared by all rows. Binding uses it to delete messages that have no
     * contact, and the like and comment listeners use it to load the parent message when tapped.
     */
    MessageManager mm;
    /**
     * Set by each action 23 row during binding; its click listeners keep the value of their row.
     */
    int targetScreen = 41;


    /**
     * The cursor is handed straight to CursorAdapter, which owns it from here on. The context is
     * used only to read the user code and to build the shared MessageManager.
     */
    public CursorAdapterHistory(Context context, Cursor c) {
        super(context, c);
        this.mycode = MainActivity.getMyCode(context);
        mm = new MessageManager(context);
    }

    /**
     * Builds an empty row from the path_item layout. Nothing row-specific is set here, because
     * bindView fills the row each time it is reused.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // No parent is passed to the inflater, so the row is created without being attached; the
        // list view adds it itself.
        return View.inflate(context, R.layout.path_item, null);
    }

    /**
     * Binds one cursor row in a fixed order: build the Message, handle a missing contact, look up
     * the views, reset the listeners, show the photo, apply the per-action look and listeners,
     * then set the date, name, text, weight and avatar. Context and childview are captured by many
     * listeners, which run later outside this try block, so a failure inside a listener is not
     * caught by the catch at the end.
     */
    @Override
    public void bindView(View childview, final Context context, Cursor cursor) {


        // Any exception thrown during binding ends up in the single catch at the bottom. The row
        // then stays as far as binding had got.
        try {
            // Builds the Message from the cursor's current row. If it returns null, neither branch
            // below runs, and the view keeps whatever content and visibility it had from its
            // previous row.
            final Message message = MessageManager.getFillMessage(cursor, false,context);

            // A message whose contact can't be resolved is removed from storage rather than shown.
            // Every later step reads message.contact, so such a row could not be bound; its view
            // is hidden so that it shows nothing of the row it was recycled from.
            if (message!=null && message.contact==null){
                mm.deleteMessage(message.id);
                childview.setVisibility(View.GONE);
                cursor.moveToNext();
            }else if (message!=null && message.contact!=null) {
                // The view may have been hidden earlier by the missing-contact branch while it
                // showed another row, so it is made visible again before being filled.
                childview.setVisibility(View.VISIBLE);

                // The holder is built anew on every bind and is not stored on the view, so every
                // bind repeats the findViewById lookups below.
                ViewHolder holderview = new ViewHolder();
                // Find fields to populate in inflated template
                holderview.imageContact = (ImageView) childview.findViewById(R.id.contact_head_imageview_photo);
                holderview.initial = (TextView) childview.findViewById(R.id.contact_head_textview_initial);
                holderview.logo = (ImageView) childview.findViewById(R.id.contact_head_imageview_logo);
                holderview.messageText = (TextView) childview.findViewById(R.id.path_item_textview_textmessage);
                holderview.imageMessage = (ImageView) childview.findViewById(R.id.path_item_image_view_photomessage);
                holderview.nameContact = (TextView) childview.findViewById(R.id.path_item_textview_nameuser);
                holderview.messageDate = (TextView) childview.findViewById(R.id.path_item_textview_date);
                holderview.messageAction = (TextView) childview.findViewById(R.id.path_item_textview_actionname);
                holderview.messageActionComment = (TextView) childview.findViewById(R.id.path_item_textview_actioncomment);

                // actionMessage is the icon and circleactionMessage is the frame behind it. Each
                // action case sets the icon's drawable and the frame's background separately.
                holderview.actionMessage = (ImageView) childview.findViewById(R.id.path_item_fab_action_image);
                holderview.circleactionMessage = (FrameLayout) childview.findViewById(R.id.path_item_fab_action);

                // A recycled row still holds the listeners of the entry it showed before; each
                // action below sets its own.
                childview.setOnClickListener(null);
                holderview.messageText.setOnClickListener(null);
                holderview.actionMessage.setOnClickListener(null);

                // The divider line is forced visible on every bind, whatever the previous row was.
                FrameLayout lineAction = (FrameLayout) childview.findViewById(R.id.path_item_line);
                lineAction.setVisibility(View.VISIBLE);

                // Show the first attached .png photo, if any
                boolean photoclic=false;
                if (message.attachs!=null && !message.attachs.isEmpty()) {
                    // attachs is a '|'-separated list of file paths, and only the first entry is
                    // considered. For example "/p/a.png|/p/b.jpg" gives "/p/a.png"; for
                    // "/p/b.jpg|/p/a.png" the first entry is a .jpg, so no photo is shown.
                    String photofirst = LogicManager.splitText(message.attachs,'|').get(0);
                     final File photo = new File(photofirst);
                    // The check is a substring test on the path, so any path containing ".png"
                    // anywhere qualifies, provided the file exists on disk.
                    if(photo.exists() && photofirst.contains(".png")) {
                        holderview.imageMessage.setVisibility(View.VISIBLE);
                        holderview.imageMessage.setImageURI(Uri.fromFile(photo));
                        // Records that the photo has its own tap target. Actions 4, 14 and 5 then
                        // leave the row's own listener unset, so only the photo reacts to a tap.
                        photoclic=true;
                        // Tapping the photo asks the system to open the file with any app that
                        // views images.
                        holderview.imageMessage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent();
                                Uri u = Uri.fromFile(photo);
                                intent.setDataAndType(u, "image/*");
                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                // NEW_TASK is needed because the adapter's context may not be an
                                // Activity, and starting an activity from a non-Activity context
                                // requires this flag.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (intent.resolveActivity(context.getPackageManager()) != null) {
                                    context.startActivity(intent);
                                }
                            }
                        });
                    }else
                        holderview.imageMessage.setVisibility(View.GONE);
                }else
                    holderview.imageMessage.setVisibility(View.GONE);
                // message.action selects the icon, circle colour, label strings and listeners. The
                // default branch is written first but still applies only to codes that match no
                // case below. It hides the text and sets no listeners, so such a row cannot be
                // tapped.
                switch (message.action) {
                    default:
                        holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.message_select));
                        holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_grey));
                        holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_message_descrition));
                        holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_message));
                        holderview.messageText.setVisibility(View.GONE);
                        break;
                    // Action 4 shows the text. Both the text and the row, unless a photo has its
                    // own tap target, open MessageActivity for the other party of the
                    // conversation.
                    case 4:
                        holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.message_select));
                        holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_blue500));
                        holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_message_descrition));
                        holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_message));
                        holderview.messageText.setVisibility(View.VISIBLE);
                        holderview.messageText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, MessageActivity.class);

                                // Picks the conversation partner. If the current user sent the
                                // message, the partner is message.to; otherwise it is the
                                // contact's code. For example, with my code "A", from "A" and to
                                // "B", the extra is "B". With from "B", it is the contact's code.
                                if (MainActivity.getMyCode(context).equals(message.from))
                                    intent.putExtra("mailcontact", message.to);
                                else
                                    intent.putExtra("mailcontact", message.contact.code);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        });
                        // When the row shows a photo, the row itself gets no listener. It keeps
                        // the null set during reset, so tapping outside the photo and text does
                        // nothing.
                        if (!photoclic)
                            childview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, MessageActivity.class);

                                    if (MainActivity.getMyCode(context).equals(message.from))
                                        intent.putExtra("mailcontact", message.to);
                                    else
                                        intent.putExtra("mailcontact", message.contact.code);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            });

                        break;
                    // Action 14 behaves exactly like action 4 (same strings, same MessageActivity
                    // listeners) and differs only in its red circle.
                    case 14:
                        holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.message_select));
                        holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_red));
                        holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_message_descrition));
                        holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_message));
                        holderview.messageText.setVisibility(View.VISIBLE);
                        holderview.messageText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, MessageActivity.class);

                                if (MainActivity.getMyCode(context).equals(message.from))
                                    intent.putExtra("mailcontact", message.to);
                                else
                                    intent.putExtra("mailcontact", message.contact.code);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        });
                        if (!photoclic)
                            childview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, MessageActivity.class);

                                    if (MainActivity.getMyCode(context).equals(message.from))
                                        intent.putExtra("mailcontact", message.to);
                                    else
                                        intent.putExtra("mailcontact", message.contact.code);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            });

                        break;
                    // Action 5 shows the text and routes both the text and the row to dashboard
                    // screen 21. As with action 4, the row listener is skipped when a photo has
                    // its own tap target.
                    case 5:
                        holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.wall_select));
                        holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_pink));
                        holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_wall_descrition));
                        holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_wall));
                        holderview.messageText.setVisibility(View.VISIBLE);
                        holderview.messageText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // mListener is a static field of DashboardFragment and is read
                                // when the tap happens, not when the row is bound.
                                DashboardFragment.mListener.onFragmentInteraction(21);
                            }
                        });
                        if (!photoclic)
                            childview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DashboardFragment.mListener.onFragmentInteraction(21);
                                }
                            });

                        break;
                    // Action 3 hides the text, so the row listener is the one a user can actually
                    // reach. Both listeners route to screen 12.
                    case 3:
                        holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.invitation_white));
                        holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_blue500));
                        holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_invitation_descrition));
                        holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_invitation));
                        holderview.messageText.setVisibility(View.GONE);
                        holderview.messageText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DashboardFragment.mListener.onFragmentInteraction(12);
                            }
                        });
                        childview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DashboardFragment.mListener.onFragmentInteraction(12);
                            }
                        });

                        break;
                    // Action 29 reuses the invitation strings with a different icon and an indigo
                    // circle, and routes to screen 13 instead of 12.
                    case 29:
                        holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.suggest_white));
                        holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_indigo));
                        holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_invitation_descrition));
                        holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_invitation));
                        holderview.messageText.setVisibility(View.GONE);
                        holderview.messageText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DashboardFragment.mListener.onFragmentInteraction(13);
                            }
                        });
                        childview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DashboardFragment.mListener.onFragmentInteraction(13);
                            }
                        });

                        break;
                    // Action 9 shows the text but gives it no listener, since the reset earlier
                    // left it null. Only a tap on the row opens the contact's profile.
                    case 9:
                        holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.profile));
                        holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_blue));
                        holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_profile_descrition));
                        holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_profile));
                        holderview.messageText.setVisibility(View.VISIBLE);
                        // This row listener is set whether or not a photo is shown, unlike actions
                        // 4, 14 and 5.
                        childview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, ProfileActivity.class);
                                intent.putExtra("mailcontact", message.contact.code);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        });

                        break;
                    // Action 2 hides the text; a tap on the row routes to screen 10.
                    case 2:
                        holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.friends_white));
                        holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_blue));
                        holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_friends_description));
                        holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_friend));
                        holderview.messageText.setVisibility(View.GONE);
                        childview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DashboardFragment.mListener.onFragmentInteraction(10);
                            }
                        });
                        break;
                    // Actions 31, 30 and 21 share the same tap behaviour. They load the parent
                    // message by message.parent, publish it in MainActivity.comment, and choose
                    // screen 21 when the parent's type is 1 or screen 32 for any other type.
                    case 31:
                        holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.like_white));
                        holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_pink));
                        holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_comment_descrition));
                        holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_like));
                        holderview.messageText.setVisibility(View.VISIBLE);
                        holderview.messageText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Message parent = mm.getMessage(message.parent);
                                // A parent missing from the device makes the tap do nothing.
                                if (parent == null) return;
                                // The parent is stored before the navigation call so it is already
                                // in place when the callback runs. For example, a parent of type 1
                                // leads to screen 21 and a parent of type 4 leads to screen 32.
                                MainActivity.comment = parent;
                                if(parent.type==1) {
                                    DashboardFragment.mListener.onFragmentInteraction(21);
                                }else
                                    DashboardFragment.mListener.onFragmentInteraction(32);
                            }
                        });
                        childview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Message parent =  mm.getMessage(message.parent);
                                if (parent == null) return;
                                MainActivity.comment=parent;
                                if(parent.type==1) {
                                    DashboardFragment.mListener.onFragmentInteraction(21);
                                }else
                                    DashboardFragment.mListener.onFragmentInteraction(32);
                            }
                        });

                        break;
                    // Action 30 matches action 31 except for its lighter purple circle.
                    case 30:
                        holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.like_white));
                        holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_purple_lite));
                        holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_comment_descrition));
                        holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_like));
                        holderview.messageText.setVisibility(View.VISIBLE);
                        holderview.messageText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Message parent = mm.getMessage(message.parent);
                                if (parent == null) return;
                                MainActivity.comment = parent;
                                if (parent.type == 1) {
                                    DashboardFragment.mListener.onFragmentInteraction(21);
                                } else
                                    DashboardFragment.mListener.onFragmentInteraction(32);
                            }
                        });
                        childview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Message parent = mm.getMessage(message.parent);
                                if (parent == null) return;
                                MainActivity.comment = parent;
                                if (parent.type == 1) {
                                    DashboardFragment.mListener.onFragmentInteraction(21);
                                } else
                                    DashboardFragment.mListener.onFragmentInteraction(32);
                            }
                        });

                        break;
                    // Action 21 uses the comment icon with the like label strings. Its listeners
                    // follow the same parent lookup and type-based screen choice as actions 30 and
                    // 31.
                    case 21:
                        holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.comment_white));
                        holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_purple));
                        holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_comment_descrition));
                        holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_like));
                        holderview.messageText.setVisibility(View.VISIBLE);
                        holderview.messageText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Message parent = mm.getMessage(message.parent);
                                if (parent == null) return;
                                MainActivity.comment = parent;
                                if (parent.type == 1) {
                                    DashboardFragment.mListener.onFragmentInteraction(21);
                                } else
                                    DashboardFragment.mListener.onFragmentInteraction(32);
                            }
                        });
                        childview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Message parent = mm.getMessage(message.parent);
                                if (parent == null) return;
                                MainActivity.comment = parent;
                                if (parent.type == 1) {
                                    DashboardFragment.mListener.onFragmentInteraction(21);
                                } else
                                    DashboardFragment.mListener.onFragmentInteraction(32);
                            }
                        });

                        break;
                    // Action 6 uses the comment label, and its listeners always route to screen
                    // 21, whatever the parent's type.
                    case 6:
                        holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.comment_white));
                        holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_purple));
                        holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_comment_descrition));
                        holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_comment));
                        holderview.messageText.setVisibility(View.VISIBLE);
                        holderview.messageText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Message parent = mm.getMessage(message.parent);
                                MainActivity.comment = parent;
                                DashboardFragment.mListener.onFragmentInteraction(21);
                            }
                        });
                        childview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Message parent = mm.getMessage(message.parent);
                                MainActivity.comment = parent;
                                DashboardFragment.mListener.onFragmentInteraction(21);
                            }
                        });

                        break;
                    // Actions 25, 24 and 22 share the taxi icon, yellow circle and label. They
                    // differ only in the description string, and all route to screen 40.
                    case 25:
                        holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.taxi_select));
                        holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_yellow));
                        holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_taxibusy_descrition));
                        holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_taxi));
                        holderview.messageText.setVisibility(View.GONE);
                        holderview.messageText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DashboardFragment.mListener.onFragmentInteraction(40);
                            }
                        });
                        childview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DashboardFragment.mListener.onFragmentInteraction(40);
                            }
                        });

                        break;

                    case 24:
                        holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.taxi_select));
                        holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_yellow));
                        holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_taxifree_descrition));
                        holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_taxi));
                        holderview.messageText.setVisibility(View.GONE);
                        holderview.messageText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DashboardFragment.mListener.onFragmentInteraction(40);
                            }
                        });
                        childview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DashboardFragment.mListener.onFragmentInteraction(40);
                            }
                        });

                        break;
                    case 22:
                        holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.taxi_select));
                        holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_yellow));
                        holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_taxi_descrition));
                        holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_taxi));
                        holderview.messageText.setVisibility(View.GONE);
                        holderview.messageText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DashboardFragment.mListener.onFragmentInteraction(40);
                            }
                        });
                        childview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DashboardFragment.mListener.onFragmentInteraction(40);
                            }
                        });

                        break;
                    // Actions 26 and 27 share the offer icon and label, with orange and light
                    // green circles. Taps open the parent message in CommentActivity; if the
                    // parent is not found, the tap does nothing.
                    case 26:
                        holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.offer_white));
                        holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_orange));
                        holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_traveloffer_descrition));
                        holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_traveloffer));
                        holderview.messageText.setVisibility(View.GONE);
                        holderview.messageText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Open the parent message in CommentActivity
                                MessageManager mm = new MessageManager(context);
                                // This lookup uses a MessageManager created inside the listener,
                                // which shadows the adapter's shared mm field.
                                final Message parent = mm.getMessage(message.parent);
                                if (parent != null) {
                                    // The parent is handed over both as the static
                                    // CommentActivity.message and, by id, in the "idmessage"
                                    // extra. The static field is set before startActivity so it is
                                    // already in place when the activity is created.
                                    CommentActivity.message = parent;

                                    Intent intent = new Intent(context, CommentActivity.class);
                                    intent.putExtra("mailcontact", parent.contact.code);
                                    intent.putExtra("idmessage", parent.id);
                                    // The "typeselect" extra is always 10 for these two actions.
                                    intent.putExtra("typeselect", 10);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            }
                        });
                        childview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Open the parent message in CommentActivity
                                MessageManager mm = new MessageManager(context);
                                final Message parent = mm.getMessage(message.parent);
                                if (parent != null) {
                                    CommentActivity.message = parent;
                                    Intent intent = new Intent(context, CommentActivity.class);
                                    intent.putExtra("mailcontact", parent.contact.code);
                                    intent.putExtra("idmessage", parent.id);
                                    intent.putExtra("typeselect", 10);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            }
                        });

                        break;
                    // Action 27 repeats action 26's listeners exactly; only the description string
                    // and circle colour differ.
                    case 27:
                        holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.offer_white));
                        holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_green_lite));
                        holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_travelofferaccept_descrition));
                        holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_traveloffer));
                        holderview.messageText.setVisibility(View.GONE);
                        holderview.messageText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Open the parent message in CommentActivity
                                MessageManager mm = new MessageManager(context);
                                final Message parent = mm.getMessage(message.parent);
                                if (parent != null) {
                                    CommentActivity.message = parent;
                                    Intent intent = new Intent(context, CommentActivity.class);
                                    intent.putExtra("mailcontact", parent.contact.code);
                                    intent.putExtra("idmessage", parent.id);
                                    intent.putExtra("typeselect", 10);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            }
                        });
                        childview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Open the parent message in CommentActivity
                                MessageManager mm = new MessageManager(context);
                                final Message parent = mm.getMessage(message.parent);
                                if (parent != null) {
                                    CommentActivity.message = parent;
                                    Intent intent = new Intent(context, CommentActivity.class);
                                    intent.putExtra("mailcontact", parent.contact.code);
                                    intent.putExtra("idmessage", parent.id);
                                    intent.putExtra("typeselect", 10);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            }
                        });

                        break;
                    // Action 23 rows take their look and their target screen from message.type.
                    // Types 8, 9 and 15 to 20 map to screens 41 to 48 in order. A type outside
                    // these cases sets no icon or labels and leaves targetScreen at the value from
                    // the last action 23 row bound, or 41 if none has been bound yet.
                    case 23:
                        switch (message.type){
                            case 8:
                                // Writes the shared field. The final copy taken after this switch
                                // is what the listeners actually keep.
                                targetScreen = 41;
                                holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.travel_select));
                                holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_orange));
                                holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_travel_descrition));
                                holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_travel));
                                break;
                            case 9:
                                targetScreen = 42;
                                holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.travel_select));
                                holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_orange));
                                holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_travel_descrition));
                                holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_travel));
                                break;
                            case 15:
                                targetScreen = 43;
                                holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.offer_white));
                                holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_orange_lite));
                                holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_traveloffer_descrition));
                                holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_traveloffer));
                                break;
                            case 16:
                                targetScreen = 44;
                                holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.travel_agend_white));
                                // Successive setImageDrawable calls replace one another, so the
                                // icon shown for type 16 is offer_white.
                                holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.offer_white));
                                holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_green_lite));
                                holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_travel_agend_descrition));
                                holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_travel));
                                break;
                            case 17:
                                targetScreen = 45;
                                holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.sync_on));
                                // As in type 16, each call replaces the one before, so the icon
                                // left for type 17 is offer_white.
                                holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.travel_agend_white));
                                holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.offer_white));
                                holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_green_lite));
                                holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_travel_finish_descrition));
                                holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_travel));
                                break;
                            case 18:
                                targetScreen = 46;
                                holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.offer_white));
                                holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_orange_lite));
                                holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_traveloffer_descrition));
                                holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_traveloffer));
                                break;
                            case 19:
                                targetScreen = 47;
                                holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.travel_agend_white));
                                holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.travel_agend_white));
                                // Only this last drawable stays on the icon for type 19.
                                holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.offer_white));
                                holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_green_lite));
                                holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_travel_agend_descrition));
                                holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_travel));
                                break;
                            case 20:
                                targetScreen = 48;
                                holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.sync_on));
                                // Of the four drawables set in turn for type 20, only the final
                                // offer_white remains.
                                holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.sync_on));
                                holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.travel_agend_white));
                                holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.offer_white));
                                holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_green_lite));
                                holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_travel_finish_descrition));
                                holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_travel));
                                break;
                        }
                        // The text is hidden for every type, so the row listener is the reachable
                        // one; the text listener is set all the same.
                        holderview.messageText.setVisibility(View.GONE);
                        // The listeners capture this local copy rather than the field. Without it,
                        // every row's listener would read whatever the field held after the most
                        // recent bind. For example, if row A has type 8 (41) and row B, bound
                        // later, has type 9 (42), row A's tap still routes to 41.
                        final int screen = targetScreen;
                        holderview.messageText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DashboardFragment.mListener.onFragmentInteraction(screen);
                            }
                        });

                        childview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DashboardFragment.mListener.onFragmentInteraction(screen);
                            }
                        });

                        break;
                    // Ads search entry. No listener is set here, so the row has no tap target.
                    case 19:
                        holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.search));
                        holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_blue));
                        holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_friends_search_description));
                        holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_ads_search));
                        holderview.messageText.setVisibility(View.GONE);

                        break;

                    // Action 17 hides the text, and its row gets no listener. The action icon is
                    // its only tap target.
                    case 17:
                        holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.search));
                        holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_blue));
                        holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_friends_search_description));
                        holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_friends_search));
                        holderview.messageText.setVisibility(View.GONE);
                        // Only actions 17 and 35 give the action icon a listener; for every other
                        // action, the reset above leaves it null.
                        holderview.actionMessage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(context, "Eliminado busquda", Toast.LENGTH_SHORT).show();
                                // Shows a short toast and then deletes the message through
                                // LogicManager with the flag false, where action 35 passes true.
                                // The listener captures this row's Message object.
                                LogicManager.DeleteMessage(context, message, false);
                            }
                        });

                        break;
                    // Actions 18 and 20 both take their look and target screen from setValuesAds,
                    // which switches on message.type.
                    case 18:
                        // Set the ads values
                        setValuesAds(context, holderview, childview, message);
                        break;
                    case 20:
                        // Set the ads values
                        setValuesAds(context, holderview, childview, message);
                        break;
                    // Action 32 uses the platform close icon on a black circle, hides the text and
                    // sets no listeners, so the row cannot be tapped.
                    case 32:
                        holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
                        holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_black));
                        holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_delete_descrition));
                        holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_delete));
                        holderview.messageText.setVisibility(View.GONE);
                        break;
                    // Action 35 rows treat message.text as the source of a Destacado. They show
                    // its title, delete the entry through LogicManager when the action icon is
                    // tapped, and open DestacadoActivity by message id when the text or row is
                    // tapped.
                    case 35:

                        // Parsing happens on every bind. Any exception thrown while building the
                        // Destacado goes to the bind's catch and leaves the row half bound.
                        final Destacado des = new Destacado(message.text);

                        // This combined title and description text is replaced by the
                        // setText(des.title) a few statements below. It is also rendered as HTML,
                        // where the "\n" separators collapse into spaces.
                        holderview.messageText.setText(Html.fromHtml(des.title + "\n" + des.description+ "\n" + "Clic para ver detalles"));
                        holderview.messageText.setMovementMethod(LinkMovementMethod.getInstance());

                        holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(android.R.drawable.star_big_on));
                        holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                        holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_ads_descrition));
                        holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_ads_destacado));
                        holderview.messageText.setVisibility(View.VISIBLE);
                        // This is the text the row finally shows: the Destacado title alone, as
                        // plain text.
                        holderview.messageText.setText(des.title);
                        // Deletes the message with the flag true, unlike action 17, which passes
                        // false.
                        holderview.actionMessage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogicManager.DeleteMessage(context, message, true);
                            }
                        });

                        // The try around startActivity keeps a failed launch from escaping the
                        // click handler, because the bind's catch no longer applies once a
                        // listener runs.
                        holderview.messageText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // DestacadoActivity receives only the message id in "idmessage";
                                // unlike CommentActivity, no static field is set first.
                                try {
                                    Intent intent = new Intent(context, DestacadoActivity.class);
                                    intent.putExtra("idmessage", message.id);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // The row opens DestacadoActivity the same way as the text, even when a
                        // photo is shown.
                        childview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    Intent intent = new Intent(context, DestacadoActivity.class);
                                    intent.putExtra("idmessage", message.id);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        break;
                }

                // The short date is set on every bind, which also undoes any switch to the long
                // date made by an earlier tap on this reused view.
                holderview.messageDate.setText(message.getShortDateSend());
                // Tapping the date swaps it to the long form. It stays long until the row is bound
                // again.
                holderview.messageDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holderview.messageDate.setText(message.getLongDate());
                    }
                });
                // getShortName is used for the name line, while the initial below is taken from
                // getShowName.
                holderview.nameContact.setText(message.contact.getShortName());

                // Action 35 is skipped here because its text holds the Destacado source, and the
                // title was already shown above. Rendering message.text would overwrite that
                // title.
                if (message.action!= 35) {
                    // When the contact is the current user (codes compared ignoring case), "Yo: "
                    // is prepended. The prefix is written into message.text itself, so the
                    // listeners captured above see the prefixed text too.
                    if (message.contact.code.equalsIgnoreCase(mycode)) {
                        message.text = "Yo: " + message.text;
                    }
                    // The text is rendered as HTML, and LinkMovementMethod makes any links in it
                    // tappable. This runs for every action other than 35, including those whose
                    // text view was hidden above.
                    holderview.messageText.setText(Html.fromHtml(message.text));
                    holderview.messageText.setMovementMethod(LinkMovementMethod.getInstance());
                }

                // Unread messages are drawn bold and read ones normal. Both branches set a
                // typeface so a reused view does not keep the weight of its previous row.
                if (!message.read) {
                    Typeface ty = Typeface.create("", Typeface.BOLD);

                    holderview.messageText.setTypeface(ty);
                } else {
                    Typeface ty = Typeface.create("", Typeface.NORMAL);

                    holderview.messageText.setTypeface(ty);
                }

                // An avatar file on disk is tried first. If it is missing, or cannot be turned
                // into a circular bitmap, the row falls back to the contact's initial on a
                // coloured circle.
                if (new File(message.contact.photo).exists()) {
                    // getCircleBitmap can return null, for instance when the file cannot be
                    // decoded, which leads to the initial fallback below.
                    Bitmap b = ImageCompression.getCircleBitmap(message.contact.photo);

                    if (b != null) {
                        holderview.imageContact.setImageBitmap(b);
                        holderview.imageContact.setVisibility(View.VISIBLE);
                        holderview.initial.setVisibility(View.GONE);
                    } else {
                        holderview.imageContact.setVisibility(View.GONE);
                        holderview.initial.setVisibility(View.VISIBLE);
                        // Shows the first character of the display name. An empty name makes
                        // substring throw, which sends the bind to its catch with the avatar left
                        // unset.
                        holderview.initial.setText(message.contact.getShowName().substring(0, 1));
                        // contact.type picks the initial's circle colour and whether the logo
                        // badge shows. Types 5 and 8 hide the logo, while 1, 2, 3 and 6 show it.
                        // Any other type leaves the background and logo as the reused view had
                        // them.
                        switch (message.contact.type) {
                            case 6:
                                holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                                holderview.logo.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_blue));
                                holderview.logo.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_blue500));
                                holderview.logo.setVisibility(View.VISIBLE);
                                break;
                            case 5:
                                holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_cyan));
                                holderview.logo.setVisibility(View.GONE);
                                break;
                            case 3:
                                holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_indigo));
                                holderview.logo.setVisibility(View.VISIBLE);
                                break;
                            case 8:
                                holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_cyan));
                                holderview.logo.setVisibility(View.GONE);
                                break;
                        }
                    }
                } else {
                    // No avatar file exists on disk, so the same initial-and-colour fallback as
                    // above is applied.
                    holderview.imageContact.setVisibility(View.GONE);
                    holderview.initial.setVisibility(View.VISIBLE);
                    holderview.initial.setText(message.contact.getShowName().substring(0, 1));

                    switch (message.contact.type) {
                        case 6:
                            holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                            holderview.logo.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_blue));
                            holderview.logo.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_blue500));
                            holderview.logo.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_cyan));
                            holderview.logo.setVisibility(View.GONE);
                            break;
                        case 3:
                            holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_indigo));
                            holderview.logo.setVisibility(View.VISIBLE);
                            break;
                        case 8:
                            holderview.initial.setBackground(context.getResources().getDrawable(R.drawable.circle_cyan));
                            holderview.logo.setVisibility(View.GONE);
                            break;
                    }

                }

                // Both the photo and the initial open ProfileActivity for the contact. Whichever
                // of the two is visible becomes the tap target.
                holderview.imageContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra("mailcontact", message.contact.code);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });

                holderview.initial.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra("mailcontact", message.contact.code);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            }
        }catch(Exception e){
            // Any exception during binding is recorded through FileServer under the tag
            // "AdapterHistory" with its string form. The row keeps whatever was set before the
            // failure.
            FileServer.saveException("AdapterHistory",e.toString(),context);
        }

    }

    /**
     * Sets the icon, circle, labels and row tap target for ads rows (actions 18 and 20), based on
     * message.type. Each branch hides the text and gives the row a listener that routes to one
     * dashboard screen.
     */
    private void setValuesAds(Context context, ViewHolder holderview, View childview, Message message) {
        // Types 11, 12, 13 and 14 route to screens 32, 33, 34 and 35. Type 14 also uses its own
        // description string, while the other types share the general ads description.
        switch (message.type) {

            case 11:
                holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.market_white));
                holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_ads_descrition));
                holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_ads_market));
                holderview.messageText.setVisibility(View.GONE);
                childview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DashboardFragment.mListener.onFragmentInteraction(32);
                    }
                });
                break;
            case 12:
                holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.bussines_white));
                holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_green_lite));
                holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_ads_descrition));
                holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_ads_bussines));
                holderview.messageText.setVisibility(View.GONE);
                childview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DashboardFragment.mListener.onFragmentInteraction(33);
                    }
                });
                break;
            case 14:
                holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.dates_white));
                holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_teal700));
                holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_ads_descritiondates));
                holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_ads_dates));
                holderview.messageText.setVisibility(View.GONE);
                childview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DashboardFragment.mListener.onFragmentInteraction(35);
                    }
                });
                break;
            case 13:
                holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.event_white));
                holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_teal500));
                holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_ads_descrition));
                holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_ads_event));
                holderview.messageText.setVisibility(View.GONE);
                childview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DashboardFragment.mListener.onFragmentInteraction(34);
                    }
                });
                break;
            // Any other type shows the market icon and routes to screen 32 like type 11, but on a
            // purple circle instead of green.
            default:
                holderview.actionMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.market_white));
                holderview.circleactionMessage.setBackground(context.getResources().getDrawable(R.drawable.circle_purple));
                holderview.messageActionComment.setText(context.getResources().getString(R.string.hitory_action_ads_descrition));
                holderview.messageAction.setText(context.getResources().getString(R.string.hitory_action_ads_market));
                holderview.messageText.setVisibility(View.GONE);
                childview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DashboardFragment.mListener.onFragmentInteraction(32);
                    }
                });
                break;
        }
    }

    /**
     * Holds the row's subviews, looked up once per bind. It has no behaviour of its own.
     */
    static class ViewHolder {
        ImageView imageMessage;
        TextView messageText;
        TextView nameContact;
        TextView messageDate;
        ImageView imageContact;
        ImageView logo;
        TextView initial;
        ImageView actionMessage;
        FrameLayout circleactionMessage;
        TextView messageAction;
        TextView messageActionComment;
    }
}
