/*
 * Builds the rows of a side menu from MenuItem objects, choosing one of four row layouts by each
 * item's type. The four are a user header with photo and profile link, a tag row with an icon code
 * and an optional count badge, a separator label, and a footer of outbound links. getView inflates
 * or reuses a row, keeps a ViewHolder on it under a tag keyed by that layout's id, fills it from
 * the item and wires click handlers that start activities through the stored context. Any
 * exception while building a row is caught and the row becomes a red error text instead. The list
 * and context given to the constructor are read by every call.
 */
package com.obrilio.net;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilio.data.MenuItem;
import com.obrilio.logic.ImageCompression;

import java.io.File;
import java.util.List;

public class AdapterMenu extends ArrayAdapter<MenuItem> {

    /**
     * getCount and getItem read this list directly rather than asking the base class, so a null
     * list gives an empty menu instead of an exception.
     */
    private List<MenuItem> items;
    /**
     * Used to inflate every row, read drawables, strings and colours, and start the profile and
     * browser activities; it stays referenced for as long as the adapter lives.
     */
    private Context context;

    public AdapterMenu(Context context, List<MenuItem> items) {
        super(context, R.layout.message_myitem, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view never asks getView for anything.
        return this.items!=null?this.items.size():0;
    }

    @Override
    public MenuItem getItem(int position) {
        // Returns null only when the list itself is null; an out-of-range position still fails
        // inside List.get.
        return this.items!=null?this.items.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot be used to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View itemview;
        // Everything below runs inside one try, so a null entry, a non-numeric icon code or a
        // missing child view produces an error row instead of stopping the list from drawing.
        try {
            itemview = convertView;
            final MenuItem item = getItem(position);

            // Type 0 is the user row. A recycled view is reused only if it carries a holder under
            // this layout's key; a view built for another type has none there, so a fresh user
            // layout is inflated instead.
            if (item.type == 0)
            {
                ViewHolder holderuser;
                if (itemview == null) {
                    itemview = View.inflate(context, R.layout.menu_item_user, null);
                    holderuser = new ViewHolder();

                    holderuser.icon = (ImageView) itemview.findViewById(R.id.menu_item_user_icon);
                    holderuser.name = (TextView) itemview.findViewById(R.id.menu_item_user_name);
                    holderuser.count = (TextView) itemview.findViewById(R.id.menu_item_user_code);
                    holderuser.number = (TextView) itemview.findViewById(R.id.menu_item_user_numberormail);

                    // Keying the tag by layout id lets each row type find only its own holder,
                    // which is what makes the reuse check in the else branch tell row types apart.
                    itemview.setTag(R.layout.menu_item_user,holderuser);
                }
                else
                {
                    holderuser = (ViewHolder) itemview.getTag(R.layout.menu_item_user);
                    if (holderuser == null)
                    {
                        itemview = View.inflate(context, R.layout.menu_item_user, null);
                        holderuser = new ViewHolder();

                        holderuser.icon = (ImageView) itemview.findViewById(R.id.menu_item_user_icon);
                        holderuser.name = (TextView) itemview.findViewById(R.id.menu_item_user_name);
                        holderuser.count = (TextView) itemview.findViewById(R.id.menu_item_user_code);
                        holderuser.number = (TextView) itemview.findViewById(R.id.menu_item_user_numberormail);

                        itemview.setTag(R.layout.menu_item_user,holderuser);
                    }
                }

                // The photo is replaced only when the path is non-empty, the file exists and a
                // circular bitmap could be made from it; otherwise the image view keeps whatever
                // it already showed.
                if (!TextUtils.isEmpty(item.icon)) {
                    File f = new File(item.icon);
                    if (f.exists()) {
                        Bitmap b = ImageCompression.getCircleBitmap(item.icon);
                        if (b != null) {
                            holderuser.icon.setImageBitmap(b);
                        }
                    }
                }

                holderuser.name.setText(item.name);
                // The count field shows item.value, the same value that is sent to the profile
                // screen under the key mailcontact.
                holderuser.count.setText(item.value);
                holderuser.number.setText(item.number);

                // Listeners are set again on every bind so they capture this position's item
                // rather than the one the recycled view last showed.
                holderuser.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        Intent intent = new Intent(AdapterMenu.this.context,ProfileActivity.class);
                        intent.putExtra("mailcontact",item.value);
                        // NEW_TASK is set because the stored context need not be an Activity, and
                        // starting an activity from a non-Activity context requires that flag.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AdapterMenu.this.context.startActivity(intent);

                    }
                });

                // Tapping anywhere on the row opens the same profile as tapping the photo.
                itemview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        Intent intent = new Intent(AdapterMenu.this.context,ProfileActivity.class);
                        intent.putExtra("mailcontact",item.value);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AdapterMenu.this.context.startActivity(intent);


                    }
                });
            }
            else if (item.type == 1)
            {
                // r only decides whether the badge is shown; a value that fails to parse leaves it
                // at 0, which hides the badge.
                int r = 0;
                try
                {
                    r = Integer.parseInt(item.value);
                }
                catch (Exception ex){}

                // Type 1 is a tag row, reused the same way as the user row but under its own
                // layout key.
                ViewHolder holdertag;
                if (itemview == null)
                {
                    itemview = View.inflate(context, R.layout.menu_item_tag, null);
                    holdertag = new ViewHolder();

                    holdertag.icon = (ImageView) itemview.findViewById(R.id.menu_item_tag_icon);
                    holdertag.name = (TextView) itemview.findViewById(R.id.menu_item_tag_text);
                    holdertag.count = (TextView) itemview.findViewById(R.id.menu_item_tag_count);

                    itemview.setTag(R.layout.menu_item_tag,holdertag);

                }
                else
                {
                    holdertag = (ViewHolder) itemview.getTag(R.layout.menu_item_tag);
                    if (holdertag == null)
                    {
                        itemview = View.inflate(context, R.layout.menu_item_tag, null);
                        holdertag = new ViewHolder();

                        holdertag.icon = (ImageView) itemview.findViewById(R.id.menu_item_tag_icon);
                        holdertag.name = (TextView) itemview.findViewById(R.id.menu_item_tag_text);
                        holdertag.count = (TextView) itemview.findViewById(R.id.menu_item_tag_count);

                        itemview.setTag(R.layout.menu_item_tag,holdertag);

                    }

                }

                // A non-numeric icon code throws NumberFormatException here, which the outer catch
                // turns into an error row. Codes with no case leave the icon as it was on the
                // reused view. Only some codes set a count background; the rest show the red one
                // of a new row.
                holdertag.count.setBackground(context.getResources().getDrawable(R.drawable.circle_red));
                // item.icon holds one of the numeric codes listed below; for example "10" sets the
                // friends icon with a blue badge, while "15" sets only the add-contact icon.
                switch (Integer.parseInt(item.icon))
                {
                    case 1: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.main)); break;
                    case 2: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.historial)); break;
                    case 3: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite)); holdertag.count.setBackground(context.getResources().getDrawable(R.drawable.circle_purple)); break;

                    case 10: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.friends)); holdertag.count.setBackground(context.getResources().getDrawable(R.drawable.circle_blue)); break;
                    case 11: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.contact_local)); holdertag.count.setBackground(context.getResources().getDrawable(R.drawable.circle_cyan)); break;
                    case 12: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.invitation)); holdertag.count.setBackground(context.getResources().getDrawable(R.drawable.circle_blue500)); break;
                    case 13: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.suggest_receive)); holdertag.count.setBackground(context.getResources().getDrawable(R.drawable.circle_indigo)); break;
                    case 14: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.send_invitation)); holdertag.count.setBackground(context.getResources().getDrawable(R.drawable.circle_cyan)); break;
                    case 15: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.add_contact_black)); break;

                    case 20: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.messages)); holdertag.count.setBackground(context.getResources().getDrawable(R.drawable.circle_red)); break;
                    case 21: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.wall)); holdertag.count.setBackground(context.getResources().getDrawable(R.drawable.circle_pink)); break;
                    case 22: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.add_message)); holdertag.count.setBackground(context.getResources().getDrawable(R.drawable.circle_blue)); break;
                    case 23: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.canal)); break;

                    case 30: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.market)); holdertag.count.setBackground(context.getResources().getDrawable(R.drawable.circle_green)); break;
                    case 31: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.search_ads)); break;
                    case 32: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.market_black)); holdertag.count.setBackground(context.getResources().getDrawable(R.drawable.circle_green)); break;
                    case 33: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.bussines_black)); holdertag.count.setBackground(context.getResources().getDrawable(R.drawable.circle_green_lite)); break;
                    case 34: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.event_black)); holdertag.count.setBackground(context.getResources().getDrawable(R.drawable.circle_teal500)); break;
                    case 35: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.dates_black)); holdertag.count.setBackground(context.getResources().getDrawable(R.drawable.circle_teal700)); break;

                    case 40: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.taxi)); holdertag.count.setBackground(context.getResources().getDrawable(R.drawable.circle_yellow)); break;
                    case 41: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.travel)); holdertag.count.setBackground(context.getResources().getDrawable(R.drawable.circle_orange)); break;
                    case 42: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.taxi)); holdertag.count.setBackground(context.getResources().getDrawable(R.drawable.circle_orange_lite)); break;
                    case 43: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.add_taxi)); break;
                    case 44: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.add_travel_black)); break;

                    case 50: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.config_sync)); holdertag.count.setBackground(context.getResources().getDrawable(R.drawable.circle_red)); break;
                    case 51: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.export_contacts)); break;
                    case 52: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.config_pwd)); break;
                    case 53: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.help)); break;
                    case 54: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.logout)); break;
                    case 56: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.shareapp)); break;
                    case 57: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.offer)); break;

                    case 61: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.about)); break;
                    case 62: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.updateapp)); break;
                    case 63: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.support)); break;
                    case 64: holdertag.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.config)); break;

                }
                // The label is always set, whatever the icon code turned out to be.
                holdertag.name.setText(item.name);
                // Traced: a value of "7" gives r = 7, so the badge shows "7"; "0", "-1" or "abc"
                // give r <= 0 and the badge is set to GONE, so it takes no space in the row.
                if (r > 0)
                {
                    holdertag.count.setText(item.value);
                    holdertag.count.setVisibility(View.VISIBLE);
                }
                else
                {
                    holdertag.count.setVisibility(View.GONE);
                }
            }
            else if (item.type == 2)
            {
                // Type 2 is a section separator that carries only a name, so its holder fills just
                // that one field.
                ViewHolder holdersep;
                if (itemview == null)
                {
                    itemview = View.inflate(context, R.layout.menu_item_sep, null);
                    holdersep = new ViewHolder();

                    holdersep.name = (TextView) itemview.findViewById(R.id.menu_item_sep_name);

                    itemview.setTag(R.layout.menu_item_sep,holdersep);

                }
                else
                {
                    holdersep = (ViewHolder) itemview.getTag(R.layout.menu_item_sep);
                    if (holdersep == null)
                    {
                        itemview = View.inflate(context, R.layout.menu_item_sep, null);
                        holdersep = new ViewHolder();

                        holdersep.name = (TextView) itemview.findViewById(R.id.menu_item_sep_name);

                        itemview.setTag(R.layout.menu_item_sep,holdersep);
                    }
                }
                holdersep.name.setText(item.name);
            }
            else
            {
                // Any other type is the footer. It is inflated anew on every call and never given
                // a holder, so convertView is not reused for it.
                itemview = View.inflate(context, R.layout.menu_item_footer, null);
                ImageView logo = (ImageView) itemview.findViewById(R.id.menu_footer_logo);
                TextView namelogo = (TextView) itemview.findViewById(R.id.menu_footer_name);
                TextView versionlogo = (TextView) itemview.findViewById(R.id.menu_footer_version);

                ImageView facebook = (ImageView) itemview.findViewById(R.id.menu_link_facebook);
                ImageView twitter = (ImageView) itemview.findViewById(R.id.menu_link_twitter);
                ImageView blog = (ImageView) itemview.findViewById(R.id.menu_link_blog);

                // The logo and the name both open the site URL from string resources; the version
                // text opens the app URL instead.
                logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        String url = AdapterMenu.this.context.getString(R.string.url_site);
                        Uri webpage = Uri.parse(url);
                        // ACTION_VIEW with a parsed URI leaves the choice of app to the system,
                        // usually a browser for a web address.
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        context.startActivity(webIntent);

                    }
                });

                namelogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        String url = AdapterMenu.this.context.getString(R.string.url_site);
                        Uri webpage = Uri.parse(url);
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        context.startActivity(webIntent);

                    }
                });

                versionlogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        String url = AdapterMenu.this.context.getString(R.string.url_app);
                        Uri webpage = Uri.parse(url);
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        context.startActivity(webIntent);

                    }
                });

                // The three social icons each open their own URL string resource in the same way
                // as the logo.
                facebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        String url = AdapterMenu.this.context.getString(R.string.url_facebook);
                        Uri webpage = Uri.parse(url);
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        context.startActivity(webIntent);

                    }
                });

                twitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        String url = AdapterMenu.this.context.getString(R.string.url_twitter);
                        Uri webpage = Uri.parse(url);
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        context.startActivity(webIntent);

                    }
                });

                blog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        String url = AdapterMenu.this.context.getString(R.string.url_blog);
                        Uri webpage = Uri.parse(url);
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        context.startActivity(webIntent);

                    }
                });

            }

            // Every successfully built row also carries its item under this separate key, so code
            // that holds the view can read back the MenuItem it shows.
            itemview.setTag(R.layout.activity_main,item);
            return itemview;


        } catch (Exception ex) {
            // The error row is built from the adapter's context with a dark red colour; when the
            // exception has no message, string concatenation prints "null" after the prefix.
            TextView error = new TextView(getContext());
            error.setText("ERROR EN MENU: " + ex.getMessage());
            error.setTextColor(this.context.getResources().getColor(R.color.red_dark));
            itemview = error;
            return itemview;
        }
    }

    /**
     * Caches the child views of one row so reuse skips findViewById; user rows fill all four
     * fields, tag rows leave number empty and separators fill only name.
     */
    static class ViewHolder
    {
        ImageView icon;
        TextView name;
        TextView count;
        TextView number;
    }

}
