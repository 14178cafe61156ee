/*
 * Shows a welcome screen whose header rotates through four slides and whose buttons and header
 * open other screens. onCreateView inflates the layout, looks up the views, wires the click
 * listeners and posts this fragment on its handler. run then draws the slide chosen by show,
 * advances show and reposts itself. The field show is the only state carried between run calls,
 * and onCreateView does not reset it. onDestroyView removes pending posts so run stops touching
 * views that are gone.
 */
package com.obrilio.net;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilio.db.FileServer;

public class WellcomeFragment extends Fragment implements Runnable {
    private View rootView;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment.
     */
    private final Handler handler = new Handler();
    Animation animation;
    Context context;
    /**
     * Index of the slide the next run draws; the wrap in run keeps it within 0..3.
     */
    int show = 0;
    LinearLayout linearhead1, linearhead2, linearhead3;
    ImageView imageShow;
    TextView textHead;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wellcome, container, false);
        try {
            // Base context of the host activity, used for drawables in run and as the source of
            // the explicit intents below.
            context = getActivity().getBaseContext();
            // The first slide appears after one second, and later ones follow run's own ten-second
            // repost. Posting before the view lookups below is fine because the post cannot run
            // until this method returns on the same thread.
            handler.postDelayed(this, 1000);
            final Button login = (Button) rootView.findViewById(R.id.wellcome_button_login);
            final Button register = (Button) rootView.findViewById(R.id.wellcome_button_register);
            WellcomeActivity.next.setVisibility(View.GONE);
            // One fade-in animation is shared by the three header layouts; run starts it on
            // whichever layout it reveals.
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            linearhead1 = (LinearLayout) rootView.findViewById(R.id.wellcome_layout_1);
            linearhead2 = (LinearLayout) rootView.findViewById(R.id.wellcome_layout_2);
            linearhead3 = (LinearLayout) rootView.findViewById(R.id.wellcome_layout_3);
            imageShow = (ImageView) rootView.findViewById(R.id.wellcome_showimage);
            textHead = (TextView) rootView.findViewById(R.id.wellcome_showtext_head);
            // The image and the header text both open HelpActivity, so either one works as a help
            // link.
            imageShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentadmin = new Intent(context, HelpActivity.class);
                    startActivity(intentadmin);
                }
            });
            textHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentadmin = new Intent(context, HelpActivity.class);
                    startActivity(intentadmin);
                }
            });
            register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WellcomeActivity.class);
                    // Both buttons start WellcomeActivity in a new task and differ only in the
                    // "fragment" extra: 1 here, 10 for login.
                    intent.putExtra("fragment", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WellcomeActivity.class);
                    intent.putExtra("fragment", 10);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            // If the failure happened before context was set, it is still null when passed here.
            FileServer.saveException("WEllcomeFragment-getView", e.toString(), context);
        }
        return rootView;
    }

    // The rotation belongs to the view: it stops with it, and the next onCreateView starts it again.
    @Override
    public void onDestroyView() {
        handler.removeCallbacks(this);
        super.onDestroyView();
    }

    // Cycles through the four welcome slides, one every 10 seconds.
    @Override
    public void run() {
        try {
            // Slides 0 to 2 each reveal one header layout: slide 0 shows layout 1, slide 1 shows
            // layout 3 and slide 2 shows layout 2. Slide 3 hides all three, leaving only the image
            // and text.
            switch (show) {
                case 0:
                    imageShow.setImageDrawable(context.getResources().getDrawable(R.drawable.qbolapplogo));
                    if(animation!=null && linearhead1!=null)linearhead1.startAnimation(animation);
                    linearhead1.setVisibility(View.VISIBLE);
                    linearhead2.setVisibility(View.GONE);
                    linearhead3.setVisibility(View.GONE);
                    textHead.setText(getString(R.string.app_slogan));
                    break;
                case 1:
                    imageShow.setImageDrawable(context.getResources().getDrawable(R.drawable.friends_white));
                    textHead.setText("Amigos");
                    linearhead1.setVisibility(View.GONE);
                    linearhead3.setVisibility(View.VISIBLE);
                    if(animation!=null && linearhead3 !=null)linearhead3.startAnimation(animation);
                    linearhead2.setVisibility(View.GONE);
                    break;
                case 2:
                    imageShow.setImageDrawable(context.getResources().getDrawable(R.drawable.market_white));
                    textHead.setText("Anuncios");
                    linearhead1.setVisibility(View.GONE);
                    linearhead2.setVisibility(View.VISIBLE);
                    if(animation!=null && linearhead2 !=null)linearhead2.startAnimation(animation);
                    linearhead3.setVisibility(View.GONE);
                    break;
                case 3:
                    imageShow.setImageDrawable(context.getResources().getDrawable(R.drawable.help_white));
                    textHead.setText("Ayuda");
                    linearhead1.setVisibility(View.GONE);
                    linearhead2.setVisibility(View.GONE);
                    linearhead3.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // show runs 0, 1, 2, 3, 0, so once started a full cycle of four slides takes 40
            // seconds.
            show++;
            if (show == 4) {
                show = 0;
            }
            // This repost comes after all of the drawing. An exception above jumps to the catch
            // and skips it, so the rotation stays stopped until onCreateView posts again.
            handler.postDelayed(this, 10000);
        } catch (Exception e) {

        }
    }
}
