/*
 * Binds each row of a cursor of wall posts to the message_wall layout. newView only inflates that
 * layout, and bindView reads the row into a Message, then fills the row's texts, photo or initial,
 * counters and attachment list and wires every button. Clicks either open other screens (comments,
 * profile, reposting, forwarding, sharing to other apps) through intents started with
 * FLAG_ACTIVITY_NEW_TASK, or change the stored message through MessageManager and LogicManager.
 * After a change, the handlers reload whichever of the static loaders in WallFragment or
 * FavoriteActivity is set, and start a GetMenu task through MainActivity's static field when none
 * is recorded there. Failures while binding, and in some handlers, are logged with
 * FileServer.saveException instead of being thrown.
 */
package com.obrilio.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.data.Attach;
import com.obrilio.data.Message;
import com.obrilio.db.ContactManager;
import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.ImageCompression;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

import java.io.File;
import java.net.URLConnection;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class CursorAdapterWall extends CursorAdapter {
    ContactManager cm;
    /**
     * Used to dismiss a message's notification when its row is bound.
     */
    NotificationManager mNotificationManager;
    /**
     * Store used by bindView to delete messages that have no contact; the click handlers create
     * their own MessageManager instances instead.
     */
    MessageManager mm;


    /**
     * Groups the row's child views. bindView fills a new holder with findViewById on every bind
     * rather than keeping one on the view, so a holder lives for one call only.
     */
    static class ViewHolder {
        TextView messagetext;
        TextView messagedate;
        TextView messagename;
        LinearLayout layoutComment;
        ImageView imagecontact;
        ImageView menuClose;
        TextView initial;
        ListView listattachs;
        ImageView shareInternet;
        TextView like;
        TextView share;
        TextView countComment;
        TextView countLike;
        TextView sendComment;
        TextView blogger;
    }

    /**
     * The context must give the notification service; the same context builds the MessageManager
     * that bindView uses for deletions.
     */
    public CursorAdapterWall(Context context, Cursor c) {
        super(context, c);
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mm = new MessageManager(context);
    }

    @Override
    public void bindView(View childview, final Context context, Cursor cursor) {

        try {

            // Reads the cursor's current row into a Message, including its contact; a null result
            // matches neither branch below, so nothing in the row is changed.
            final Message message = MessageManager.getFillMessage(cursor,
                    true, context);

            // A message whose contact could not be resolved cannot be shown (name, photo and
            // actions all need it), so it is deleted from the store instead of being bound, and
            // its view is hidden so that it shows nothing of the row it was recycled from.
            if (message != null && message.contact == null){
                mm.deleteMessage(message.id);
                childview.setVisibility(View.GONE);
                cursor.moveToNext();
            }else if (message != null && message.contact != null) {
                // Undoes the GONE that an earlier contactless message may have set on this
                // recycled view.
                childview.setVisibility(View.VISIBLE);

                // The comment counter shows comments and likes together: 3 comments and 2 likes
                // give "5 Comentarios", while 0 and 0 hide the counter.
                int totalcomment = message.countComments + message.countLikes;

                // Clears any notification posted under this message's id, narrowed from long to
                // int, since the message is now being shown.
                mNotificationManager.cancel((int) message.id);
                // A fresh holder for each bind; every lookup below depends on the ids in the
                // layout that newView inflates.
                ViewHolder holderview = new ViewHolder();
                holderview.messagetext = (TextView) childview.findViewById(R.id.message_wall_text_public);
                holderview.blogger = (TextView) childview.findViewById(R.id.message_wall_text_blogger);
                holderview.messagename = (TextView) childview.findViewById(R.id.message_wall_name);
                holderview.messagedate = (TextView) childview.findViewById(R.id.message_wall_datereceive);
                holderview.imagecontact = (ImageView) childview.findViewById(R.id.message_wall_image);
                holderview.initial = (TextView) childview.findViewById(R.id.message_wall_initial);
                holderview.listattachs = (ListView) childview.findViewById(R.id.message_wall_list_attach);
                holderview.menuClose = (ImageView) childview.findViewById(R.id.message_wall_close);
                holderview.shareInternet = (ImageView) childview.findViewById(R.id.message_wall_share_internet);

                holderview.like = (TextView) childview.findViewById(R.id.message_wall_like);
                holderview.share = (TextView) childview.findViewById(R.id.message_wall_share);
                holderview.countComment = (TextView) childview.findViewById(R.id.message_wall_comment);
                holderview.countLike = (TextView) childview.findViewById(R.id.message_wall_count_like);
                holderview.sendComment = (TextView) childview.findViewById(R.id.message_wall_send_comment);

                holderview.layoutComment = (LinearLayout) childview.findViewById(R.id.message_wall_layout_comment);


                // Messages not yet synced get a grey background. Synced ones have the background
                // cleared so that a recycled row does not keep the grey.
                if (!message.sync) {
                    childview.setBackgroundColor(context.getResources().getColor(R.color.grey));
                } else {
                    childview.setBackground(null);
                }
                // The blogger label is shown only for messages with a non-zero securetime.
                if (message.securetime != 0) {
                    holderview.blogger.setVisibility(View.VISIBLE);

                } else {
                    holderview.blogger.setVisibility(View.GONE);
                }

                // Shares the post with other apps through ACTION_SEND. The text names the contact
                // and gives the receive date and the body, and the first attachment is streamed if
                // its file still exists.
                holderview.shareInternet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Any exception, such as a non-numeric date or no app able to take the
                        // intent, is discarded, so the tap then does nothing.
                        try {

                            // dateRecieve holds epoch milliseconds as a string;
                            // java.sql.Date.toString prints it as yyyy-mm-dd in the default time
                            // zone.
                            long date = Long.parseLong(message.dateRecieve);
                            Date datemes = new Date(date);

                            String sharetext = "Esta publicación es del Muro de " + message.contact.getShortName() + " del día " + datemes.toString() + " desde muro.example\n\n" + message.text + "\n\n" + message.contact.getTextToCanal();

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Compartiendo publicación del Muro de obrilio");
                            intent.putExtra(Intent.EXTRA_TEXT, sharetext);
                            File attachfile = null;
                            if (!TextUtils.isEmpty(message.attachs)) {
                                // Only the first path of the '|'-separated attachment list is
                                // shared: a list "a.jpg|b.pdf" sends a.jpg alone.
                                List<String> attachsvalues = LogicManager.splitText(message.attachs, '|');
                                attachfile = new File(attachsvalues.get(0));
                            }
                            if (attachfile != null && attachfile.exists()) {
                                Uri uri = Uri.fromFile(attachfile);
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                // The MIME type comes from the file name's extension, so a .jpg
                                // file goes out as image/jpeg; an unknown extension gives null.
                                String mimeType = URLConnection.guessContentTypeFromName(attachfile.getName());
                                intent.setType(mimeType);
                            } else {
                                intent.setType("text/plain");
                            }
                            // NEW_TASK lets startActivity work even when the bound context is not
                            // an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception ex) {
                        }
                    }
                });

                if (totalcomment > 0) {
                    holderview.countComment.setText(String.valueOf(totalcomment) + " Comentarios");
                    holderview.countComment.setVisibility(View.VISIBLE);
                } else {
                    holderview.countComment.setVisibility(View.GONE);
                }

                // The like count is shown even when it is 0.
                holderview.countLike.setText(String.valueOf(message.countLikes));
                holderview.countLike.setVisibility(View.VISIBLE);

                // Contacts of type 0 get no comment area. The sendComment, like and share setup
                // that follows sits inside the else branch, so it is skipped for them.
                if(message.contact.type == 0){
                    holderview.layoutComment.setVisibility(View.GONE);
                }else{
                    holderview.layoutComment.setVisibility(View.VISIBLE);

                    holderview.sendComment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // The message reaches CommentActivity through its static field as well
                            // as by id; typeselect 2 is the value every comment opener in this
                            // adapter passes.
                            CommentActivity.message = message;
                            Intent intent = new Intent(context, CommentActivity.class);
                            intent.putExtra("mailcontact", message.contact.code);
                            intent.putExtra("idmessage", message.id);
                            intent.putExtra("typeselect", 2);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });

                // The like handler is attached only while the message is not a favorite. Liking
                // sets favorite, so a message can be liked at most once from this row. A message
                // not yet liked has the colour of the buttons beside it.
                if (!message.favorite) {
                    holderview.like.setTextColor(holderview.sendComment.getTextColors());
                    holderview.like.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            try {

                                MessageManager mm = new MessageManager(context);
                                // Favorite and the like count are changed on the row's own Message
                                // and saved before the like notice is built; for example, 4 likes
                                // become 5.
                                message.favorite = true;
                                message.countLikes++;


                                mm.updateMessage(message);

                                // Builds a separate outgoing message whose parent is this post's
                                // id and stores it with sync false; type 2 and action 31 are the
                                // values this like notice is stored with.
                                Message m = new Message();
                                m.text = "Me gusta";
                                String mymail = LogicManager.GetMyCode(context);
                                m.from = mymail;
                                m.to = message.contact.code;
                                m.sync = false;
                                m.type = 2;
                                m.action = 31;
                                m.parent = message.id;

                                mm.addMessage(m);

                                // Only one loader is reloaded, WallFragment's when set and
                                // otherwise FavoriteActivity's, so the row is bound again with its
                                // new count and colour.
                                if (WallFragment.cursorLoader != null) {
                                    WallFragment.cursorLoader.forceLoad();
                                }else if(FavoriteActivity.cursorLoader != null){
                                    FavoriteActivity.cursorLoader.forceLoad();
                                }


                                // A menu task is started only when MainActivity records none, so
                                // repeated actions do not start several at once.
                                if (MainActivity.taskMenu == null) {
                                    MainActivity.taskMenu = new GetMenu();
                                    MainActivity.taskMenu.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
                                }

                                // Sending is started only when a connection exists; offline, the
                                // like stays stored with sync false.
                                if (LogicSyncronizer.IsConnected(context)) {
                                    Toast.makeText(context, "Enviando me gusta", Toast.LENGTH_LONG).show();
                                    LogicManager.startUpdateTask(context, true);
                                }

                            } catch (Exception ex) {

                                // Failures are logged under their own tag instead of being thrown
                                // from the click.
                                FileServer.saveException("CursorAdapterWall-clicsendlike", ex.toString(), context);
                            }
                        }

                        ;
                    });
                } else {
                    // Favorites only get the liked colour, and no click handler.
                    holderview.like.setTextColor(context.getResources().getColor(R.color.blue_dark));
                    holderview.like.setOnClickListener(null);
                }

                // Opens PublicWallActivity with a prefilled text (the contact name in bold, the
                // date and the body) and the raw '|'-separated attachment string.
                holderview.share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        long date = Long.parseLong(message.dateRecieve);
                        Date datemes = new Date(date);

                        Intent intentmain = new Intent(context, PublicWallActivity.class);

                        String sharetext = "Compartió publicación de <b>" + message.contact.getShowName() + "</b> del día " + datemes.toString() + " -> " + message.text;

                        intentmain.putExtra("textmessage", sharetext);

                        intentmain.putExtra("message_attach", message.attachs);

                        intentmain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        context.startActivity(intentmain);

                    }

                    ;
                });

            }

                // Tapping the comment counter opens the same CommentActivity screen as
                // sendComment, with the same extras.
                holderview.countComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        CommentActivity.message = message;
                        Intent intent = new Intent(context, CommentActivity.class);
                        intent.putExtra("mailcontact", message.contact.code);
                        intent.putExtra("idmessage", message.id);
                        intent.putExtra("typeselect", 2);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });

                // The like counter opens that same comment screen too.
                holderview.countLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        CommentActivity.message = message;
                        Intent intent = new Intent(context, CommentActivity.class);
                        intent.putExtra("mailcontact", message.contact.code);
                        intent.putExtra("idmessage", message.id);
                        intent.putExtra("typeselect", 2);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });


                // The body is parsed as HTML, and LinkMovementMethod makes its links respond to
                // taps.
                holderview.messagetext.setText(Html.fromHtml(message.text));
                holderview.messagetext.setMovementMethod(LinkMovementMethod
                        .getInstance());

                holderview.messagedate.setText("Publicado: " + message.getShortDateSend());

                // contact is non-null in this branch, so the name is set on every bind that
                // reaches here.
                if (message.contact != null) {
                    holderview.messagename.setText(message.contact.getShowName());
                }


                // With a photo path whose file exists, a circular bitmap is shown, and only a
                // non-null bitmap changes the two views. An empty path or a missing file shows the
                // first character of the show name instead.
                if (!TextUtils.isEmpty(message.contact.photo)) {
                    File f = new File(message.contact.photo);
                    if (f.exists()) {
                        Bitmap b = ImageCompression.getCircleBitmap(message.contact.photo);
                        if (b != null) {
                            holderview.imagecontact.setImageBitmap(b);
                            holderview.imagecontact.setVisibility(View.VISIBLE);
                            holderview.initial.setVisibility(View.GONE);

                        }
                    } else {
                        holderview.imagecontact.setVisibility(View.GONE);
                        holderview.initial.setVisibility(View.VISIBLE);
                        holderview.initial.setText(message.contact.getShowName()
                                .substring(0, 1));
                    }
                } else {
                    holderview.imagecontact.setVisibility(View.GONE);
                    holderview.initial.setVisibility(View.VISIBLE);
                    holderview.initial.setText(message.contact.getShowName()
                            .substring(0, 1));
                }


                // Tapping the initial, the photo or the name opens ProfileActivity for the sender
                // code in message.from.
                holderview.initial.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra("mailcontact", message.from);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });

                holderview.imagecontact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra("mailcontact", message.from);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });

                // Deletion asks first. The builder casts the context to Activity, so the adapter
                // must be bound with an Activity context for this tap to work.
                holderview.menuClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                (Activity) context);
                        builder.setTitle("Desea eliminar esta publicación");
                        builder.setIcon(android.R.drawable.ic_menu_delete);
                        builder.setMessage("La publicación será eliminada permanentemente.");
                        builder.setPositiveButton(
                                R.string.message_dialog_delte_button_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {

                                            // After DeleteMessage, the active loader is reloaded
                                            // and the menu task started, in the same way as after
                                            // a like.
                                            LogicManager.DeleteMessage(context, message, true);

                                            Toast.makeText(context,
                                                    "Publicación eliminada",
                                                    Toast.LENGTH_SHORT).show();

                                            if(WallFragment.cursorLoader != null){
                                                WallFragment.cursorLoader.forceLoad();
                                            }else if(FavoriteActivity.cursorLoader != null){
                                                FavoriteActivity.cursorLoader.forceLoad();
                                            }

                                            if (MainActivity.taskMenu == null) {
                                                MainActivity.taskMenu = new GetMenu();
                                                MainActivity.taskMenu.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
                                            }

                                        } catch (Exception ex) {
                                            FileServer.saveException("CursorAdapterWall-deleteWall", ex.toString(), context);

                                        }
                                    }

                                }


                        );

                        // Cancel has an empty handler, so the button only closes the dialog.
                        builder.setNegativeButton(
                                R.string.message_dialog_secure_button_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }

                    ;
                });

                holderview.imagecontact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra("mailcontact", message.from);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });

                holderview.messagename.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra("mailcontact", message.from);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });

                // attach
                if (!TextUtils.isEmpty(message.attachs)) {
                    // Each '|'-separated path becomes an Attach only if its file exists. Size is
                    // whole kilobytes by integer division, so 2500 bytes show "2 Kb" and files
                    // under 1024 bytes show "0 Kb". The list is made visible even when no file
                    // remains, with an empty adapter.
                    List<Attach> attachs = new ArrayList<Attach>();
                    List<String> attachsvalues = LogicManager.splitText(
                            message.attachs, '|');
                    for (String att : attachsvalues) {
                        File at = new File(att);
                        if (at.exists()) {
                            Attach attach = new Attach();
                            attach.name = at.getName();
                            attach.filepath = att;
                            attach.size = String.valueOf(at.length() / 1024) + " Kb";
                            attach.uri = Uri.fromFile(at);
                            attachs.add(attach);
                        }
                    }
                    holderview.listattachs.setVisibility(View.VISIBLE);
                    holderview.listattachs.setAdapter(new AdapterAttach(context, attachs,
                            false, 3, false));

                } else {
                    holderview.listattachs.setVisibility(View.GONE);
                }

                // An unread message is shown bold on this bind and saved as read straight away, so
                // it is plain the next time the row is bound; the menu task is then started, as
                // after other changes.
                if (!message.read) {
                    Typeface ty = Typeface.create("", Typeface.BOLD);
                    holderview.messagetext.setTypeface(ty);
                    message.read = true;
                    MessageManager mm = new MessageManager(context);
                    mm.updateMessage(message);
                    if (MainActivity.taskMenu == null) {
                        MainActivity.taskMenu = new GetMenu();
                        MainActivity.taskMenu.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, context);
                    }
                } else {
                    Typeface ty = Typeface.create("", Typeface.NORMAL);
                    holderview.messagetext.setTypeface(ty);
                }

                // menu
                final PopupMenu popupmenu = new PopupMenu(context,
                        holderview.messagetext);

                // A new popup, anchored to the body text, is built and inflated on every bind; the
                // long-press handlers at the end of bindView show it.
                MenuInflater inflater = popupmenu.getMenuInflater();
                inflater.inflate(R.menu.message_contextual,
                        popupmenu.getMenu());

                popupmenu
                        .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // The date is parsed before the switch, so every item, copy
                                // included, needs a numeric dateRecieve.
                                long date = Long.parseLong(message.dateRecieve);
                                Date datemes = new Date(date);
                                Intent intent;
                                String sharetext;
                                switch (item.getItemId()) {
                                    // Forward opens NewMessageActivity with a prefix naming the
                                    // contact in bold, the date, the body and the raw attachment
                                    // string.
                                    case R.id.message_contextual_action_forward:
                                        intent = new Intent(context, NewMessageActivity.class);

                                        sharetext = "Reenvio del mensaje de <b>" + message.contact.getShowName() + "</b> del día " + datemes.toString() + " -> " + message.text;

                                        intent.putExtra("textmessage", sharetext);

                                        intent.putExtra("message_attach", message.attachs);

                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        context.startActivity(intent);

                                        return true;
                                    // Share opens PublicWallActivity with the same kind of prefix
                                    // as forward, but worded for sharing.
                                    case R.id.message_contextual_action_share:
                                        Intent intentmain = new Intent(context, PublicWallActivity.class);

                                        sharetext = "Compartir el mensaje de <b>" + message.contact.getShowName() + "</b> del día " + datemes.toString() + " -> " + message.text;
                                        intentmain.putExtra("textmessage", sharetext);

                                        intentmain.putExtra("message_attach", message.attachs);

                                        intentmain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        context.startActivity(intentmain);

                                        return true;
                                    // Copies message.text as stored, including any HTML markup,
                                    // not the rendered text.
                                    case R.id.message_contextual_action_copy:
                                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText("message", message.text);
                                        clipboard.setPrimaryClip(clip);
                                        return true;

                                    // Toggles favorite, saves the message and sets
                                    // MainActivity.changemenu before starting the menu task. No
                                    // loader is reloaded here, so the like colour changes only
                                    // when the row is next bound.
                                    case R.id.message_contextual_action_favorite:
                                        MessageManager mdf = new MessageManager(context);
                                        if (message.favorite) {
                                            message.favorite = false;
                                        } else {
                                            message.favorite = true;
                                        }
                                        mdf.updateMessage(message);
                                        MainActivity.changemenu = true;
                                        if (MainActivity.taskMenu == null) {
                                            MainActivity.taskMenu = new GetMenu();
                                            MainActivity.taskMenu.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
                                        }
                                        return true;

                                    // Same confirmation, delete and reload as the close icon,
                                    // logged under the same tag.
                                    case R.id.message_contextual_action_delete:
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                (Activity) context);
                                        builder.setTitle("Desea eliminar esta publicación");
                                        builder.setIcon(android.R.drawable.ic_menu_delete);
                                        builder.setMessage("La publicación será eliminada permanentemente.");
                                        builder.setPositiveButton(
                                                R.string.message_dialog_delte_button_ok,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        try {

                                                            LogicManager.DeleteMessage(context, message, true);

                                                            Toast.makeText(context,
                                                                    "Publicación eliminada",
                                                                    Toast.LENGTH_SHORT).show();

                                                            if(WallFragment.cursorLoader != null){
                                                                WallFragment.cursorLoader.forceLoad();
                                                            }else if(FavoriteActivity.cursorLoader != null){
                                                                FavoriteActivity.cursorLoader.forceLoad();
                                                            }

                                                            if (MainActivity.taskMenu == null) {
                                                                MainActivity.taskMenu = new GetMenu();
                                                                MainActivity.taskMenu.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
                                                            }

                                                        } catch (Exception ex) {
                                                            FileServer.saveException("CursorAdapterWall-deleteWall", ex.toString(), context);

                                                        }
                                                    }

                                                }


                                        );

                                        builder.setNegativeButton(
                                                R.string.message_dialog_secure_button_cancel,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {

                                                    }
                                                });

                                        AlertDialog dialog = builder.create();
                                        dialog.show();

                                        return true;

                                    // Returning false leaves any other menu item unhandled here.
                                    default:
                                        return false;
                                }
                            }

                        });

                // Long-pressing the body or the date opens the popup; returning true consumes the
                // press so that no click follows.
                holderview.messagetext
                        .setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View arg0) {
                                popupmenu.show();

                                return true;
                            }
                        });

                holderview.messagedate
                        .setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View arg0) {
                                popupmenu.show();

                                return true;
                            }
                        });

            }
        } catch (Exception ex) {

            // Any exception stops binding at that point and is logged, so the row keeps only the
            // views set before the failure.
            FileServer.saveException("CursorAdapterWall", ex.toString(), context);
        }
    }



    /**
     * Only inflates the layout; all data and listeners are set in bindView on every bind.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return View.inflate(context, R.layout.message_wall, null);
    }
}
