/*
 * Supplies the pages of an intro pager, each inflated from one layout with an image and an
 * HTML-formatted message picked by position from two parallel resource arrays.
 */
package com.elvoto.enmart.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoto.enmart.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class ViewpagerAdapter extends PagerAdapter {

    /**
     * The page count comes from this array, and drawables is indexed by the same position, so both
     * arrays must keep the same length and order.
     */
    private int[] headings = {R.string.intro_string_1, R.string.intro_string_2, R.string.intro_string_4,
            R.string.intro_string_3};
    public int[] drawables = {R.drawable.grocery_intro, R.drawable.rx_image, R.drawable.cake_image_intro,
            R.drawable.enmart_logo_normal_new};

    private Context mCtx;


    public ViewpagerAdapter(Context mCtx) {
        this.mCtx = mCtx;
    }

    @Override
    public int getCount() {

        return headings.length;
    }

    @SuppressLint("ResourceType")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        LayoutInflater layoutInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.intro_page_one, container, false);
        RoundedImageView introPageImageView = view.findViewById(R.id.intro_page_image_view);
        TextView introPageMessage = view.findViewById(R.id.intro_page_message_text_view);

        introPageImageView.setImageResource(drawables[position]);
        // Html.fromHtml renders markup held in the string resource instead of showing the tags as
        // text.
        introPageMessage.setText(Html.fromHtml(mCtx.getString(headings[position])));

        // The inflated view is attached here and returned as the page key, which isViewFromObject
        // compares by identity.
        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The cast requires the page root to be a LinearLayout; any other root type throws
        // ClassCastException here and in destroyItem.
        return view == (LinearLayout) o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((LinearLayout) object);
    }
}
