/*
 * Binds three index-aligned lists of strings to the rows of a RecyclerView. Each row shows the
 * name at its position and has Picasso load the image URL at the same position. A tap on a row
 * starts an ACTION_VIEW intent for the link at that position. The adapter keeps references to the
 * caller's lists rather than copies, so the row count follows names.
 */
package com.evvalor.livelinotamilhd;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ViewHolder> {
    private final Context context;
    /**
     * Package-visible so other classes in the package can read the list, as the tests do; entry i
     * of each list describes the same row, so images and links need at least as many entries as
     * names.
     */
    final ArrayList<String> names, images, links;

    public ChannelListAdapter(Context context, ArrayList<String> names, ArrayList<String> images,
                              ArrayList<String> links, int pageSize) {
        this.context = context;
        this.names = names;
        this.images = images;
        this.links = links;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.channel_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(names.get(position));
        // Picasso fetches and decodes the image off the main thread, so the ImageView may still be
        // empty right after binding.
        Picasso.with(context).load(images.get(position)).into(holder.image);
    }

    @Override
    public int getItemCount() {
        // Only names sets the count.
        return names.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;
        final ImageView image;

        ViewHolder(View row) {
            super(row);
            name = (TextView) row.findViewById(R.id.channel_name);
            image = (ImageView) row.findViewById(R.id.channel_image);
            // The holder is its own listener, so a tap reads the holder's current adapter
            // position, not the position it was first bound at.
            row.setOnClickListener(this);
        }

        @Override
        public void onClick(View row) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(getAdapterPosition()))));
        }
    }
}
