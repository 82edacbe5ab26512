/*
 * Supplies the onboarding slides to a ViewPager: each page inflates slide_layout, fills its image
 * and heading from the two parallel arrays by position, and adds itself to the container. The
 * inflated view itself serves as the page key, so isViewFromObject is an identity check and
 * destroyItem removes that same view.
 */
package com.fenbeto.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.fenbeto.app.R;

public class SliderAdapter extends PagerAdapter {

    Context context;
    LayoutInflater layoutInflater;

    public SliderAdapter(Context context) {
        this.context = context;
    }

    //Arrays
    public int[] slide_images = {
            R.drawable.slide1,
            R.drawable.slide2

    };

    public String[] slide_headings = {
            "On vous dit (vraiment) tout sur vos produits ! Scannez, comparez et achetez (ou pas).\n\nSlider pour continuer <",
            "Vous pouvez aussi co-créer les (bons) produits de demain ! Prêt à être consom'acteur ?"
    };

    @Override
    public int getCount() {
        // The page count comes from slide_images, so slide_headings needs at least as many
        // entries, matched index by index.
        return slide_images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (RelativeLayout) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        layoutInflater = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        View view = layoutInflater.inflate(R.layout.slide_layout, container, false);

        ImageView slideImageView = (ImageView)(view.findViewById(R.id.slide_image));
        TextView slideHeading = (TextView)(view.findViewById(R.id.slide_heading));

        slideImageView.setImageResource(slide_images[position]);
        slideHeading.setText(slide_headings[position]);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Casts the key to RelativeLayout, so the root of slide_layout must be one.
        container.removeView((RelativeLayout)object);
    }

}
