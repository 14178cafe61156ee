/*
 * Holds one classified ad and converts it between a local Message whose text is a JSON object, a
 * JSON object from a remote item, and the JSON that toJson writes. Both parsing constructors read
 * only the keys present, so absent ones keep their defaults, and a JSONException stops parsing
 * with the fields set so far. getTextToCanal turns the filled fields into a plain-text post.
 */
package com.obrilio.data;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.obrilio.net.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Ads{
    public long id;
    public String title;
    public String description;
    public Position position;
    public int category;
    public String categoryText;
    public float price;
    public int countlike;
    public int countcomments;
    public Contact anunciante;
    public String datecreate;
    public long parent;
    public int premium;

    public String photo;

    public Ads(){
        // datecreate defaults to the current time as epoch milliseconds in decimal text.
        datecreate = String.valueOf(new Date().getTime());
        premium = 0;
        countlike = 0;
        category = 0;
        price = 0;
        photo = description = title = photo;
        this.id = 0;
    }

    public Ads(Message m, Context context){
        id = m.id;
        try {
            // m.text must be a JSON object; its position and anunciante values are JSON text
            // parsed a second time.
            JSONObject data = new JSONObject(m.text);
            if(data.has("category")) category = data.getInt("category");
            if(data.has("title")) title = data.getString("title");
            if(data.has("description")) description = data.getString("description");
            if(data.has("photo")) photo = data.getString("photo");
            if(data.has("price")) price = (float)(data.getDouble("price"));
            if(data.has("countlike")) countlike = data.getInt("countlike");
            if(data.has("position")){
                String pos = data.getString("position");
                this.position = new Position(new JSONObject(pos));
            }
            if(data.has("anunciante")){
                String ctc = data.getString("anunciante");
                anunciante = new Contact(new JSONObject(ctc));
            }

            ArrayAdapter<CharSequence> adaptercategory = ArrayAdapter.createFromResource(context,
                    R.array.market_category, android.R.layout.simple_spinner_item);

            // category must be a valid index into the market_category array, or getItem throws an
            // IndexOutOfBoundsException that the JSONException catch does not handle.
            categoryText = (String)adaptercategory.getItem(category);
            // The message's like count replaces the JSON count only when above zero.
            if(m.countLikes > 0) countlike = m.countLikes;
            countcomments = m.getCountComment();

            // A non-empty attachment path on the message replaces the photo from the JSON.
            if(!TextUtils.isEmpty(m.attachs)){
                this.photo = m.attachs;
            }

            this.datecreate = m.dateSend;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Ads(JSONObject data){
        try {
            // The remote idads goes into parent; id stays 0 for ads built this way.
            if(data.has("idads")) parent = data.getLong("idads");
            if(data.has("category")) category = data.getInt("category");
            if(data.has("title")) title = data.getString("title");
            if(data.has("description")) description = data.getString("description");
            if(data.has("photo")) photo = data.getString("photo");
            if(data.has("price")) price = (float)(data.getDouble("price"));
            if(data.has("countlike")) countlike = data.getInt("countlike");
            if(data.has("position")){
                String pos = data.getString("position");
                this.position = new Position(new JSONObject(pos));
            }
            if(data.has("anunciante")){
                String ctc = data.getString("anunciante");
                anunciante = new Contact(new JSONObject(ctc));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * position and anunciante must be non-null or their calls throw NullPointerException; both go
     * out as JSON text, the form the constructors parse back.
     */
    public JSONObject toJson(){
        JSONObject ob = new JSONObject();
        try {
            ob.put("idads", this.id);
            ob.put("category", this.category);
            ob.put("title", this.title);
            ob.put("price", price);
            ob.put("description", description);
            ob.put("position", position.getStringPosition());
            ob.put("photo", photo);
            ob.put("anunciante", anunciante.toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
            ob = null;
        }

        return ob;
    }

    public String getTextToCanal(){
        // Example: categoryText "Casa", price 25.5 and description "x" give the lines "#Casa",
        // "$25.5 CUC" and ">x"; anunciante must be non-null.
        String text = "#" + categoryText + "\n";
        text += "$" + price +" CUC\n\n";
        text += ">" + description + "\n\n";
        if(position != null) text += "\u00D8Ubicaci\u00F3n : " + position.toCanalString() + "\n";
        text += "\u00A9Publicado por: " + anunciante.getShowName() + "\n";
        text += "@Contactar a: " + anunciante.mail;

        return text;
    }
}
