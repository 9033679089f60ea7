/*
 * Recycler adapter for the items in a voting category. Each row shows a name, an image loaded by
 * Picasso and a tick box. Selection is single-choice: a tap stores the row position in the static
 * click_pos and redraws every row, and onBindViewHolder then shows the selected tick only at that
 * position.
 */
package com.cyvalor.mdn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.mdn.R;
import com.cyvalor.mdn.api.bean.VotingListResult;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VotingListAdapter extends RecyclerView.Adapter<VotingListAdapter.MyViewHolder> {
    private List<VotingListResult> votingCategoryBeanList;
    private Context mContext;

    /**
     * Static, so every instance shares it and outside code can read it. Each new adapter resets it
     * to -1, which means no row is selected.
     */
    public static int click_pos;

    public VotingListAdapter(Context context, List<VotingListResult> moviesList) {
        click_pos = -1;
        this.mContext = context;
        this.votingCategoryBeanList = moviesList;

    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View summaryView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.voting_list_view, parent, false);

        return new MyViewHolder(summaryView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        VotingListResult votingLists = votingCategoryBeanList.get(position);
        // Only the row whose position equals click_pos gets the selected box. Every other row,
        // recycled ones included, is reset to the plain box.
        if (click_pos == position) {

            holder.votingClickImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_tick_box_selected));
        } else {

            holder.votingClickImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_tick_box));
        }
        holder.votingItemName.setText(votingLists.getName());
        Picasso.with(mContext)
                .load(mContext.getString(R.string.voting_list_imageurl_prefix) + votingLists.getImage())
                .into(holder.votingItemImage);

    }

    @Override
    public int getItemCount() {
        return votingCategoryBeanList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView votingItemName;
        public ImageView votingItemImage;
        public ImageView votingClickImage;

        public MyViewHolder(View view) {
            super(view);
            votingItemName = (TextView) view.findViewById(R.id.txt_voting_name);
            votingItemImage = (ImageView) view.findViewById(R.id.iv_voting_image);
            votingClickImage = (ImageView) view.findViewById(R.id.iv_click_vote_image);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping row 2 after row 0 sets click_pos to 2, and the full
                    // notifyDataSetChanged rebinds both rows, which moves the tick.
                    click_pos = getLayoutPosition();
                    notifyDataSetChanged();
                }
            });
        }

    }
}
