package com.dallator.armourkey.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dallator.armourkey.BuildConfig;
import com.dallator.armourkey.Model.SliderData;
import com.dallator.armourkey.R;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;

/**
 * The dashboard slider's pages. With isServerCard the entries are card image names stored on the
 * server (under BuildConfig.CARD); otherwise they are full image addresses.
 */
public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterViewHolder> {

    private final Context context;
    private final ArrayList<SliderData> sliderDataArrayList;
    private final boolean isServerCard;

    public SliderAdapter(Context context, ArrayList<SliderData> sliderDataArrayList, boolean isServerCard) {
        this.context = context;
        this.sliderDataArrayList = sliderDataArrayList;
        this.isServerCard = isServerCard;
    }

    @Override
    public int getCount() {
        return sliderDataArrayList.size();
    }

    @Override
    public SliderAdapterViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sliderview, parent, false);
        return new SliderAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SliderAdapterViewHolder viewHolder, int position) {
        String image = sliderDataArrayList.get(position).getImgUrl();
        String url = isServerCard ? BuildConfig.CARD + image : image;
        // The application's Glide: the banner reply may arrive after the dashboard has closed, and
        // a load tied to a destroyed activity throws.
        Glide.with(context.getApplicationContext()).load(url).into(viewHolder.myimage);
    }

    static class SliderAdapterViewHolder extends SliderViewAdapter.ViewHolder {
        ImageView myimage;

        SliderAdapterViewHolder(View itemView) {
            super(itemView);
            myimage = itemView.findViewById(R.id.myimage);
        }
    }
}
