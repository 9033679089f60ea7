/*
 * Recycler adapter that lists voting categories. Each row shows the category name and an image
 * that Picasso loads from a URL built by putting a string resource in front of the item's image
 * field. Tapping a row opens VotingListActivity for that category's id and reports an analytics
 * screen named after the category. The adapter holds the list it was given by reference, so later
 * changes to that list appear only after a notify call.
 */
package com.cyvalor.mdn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.mdn.AppUtlity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.api.bean.VotingCategoryResult;
import com.cyvalor.mdn.voting.VotingListActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VotingCategoryAdapter extends RecyclerView.Adapter<VotingCategoryAdapter.MyViewHolder> {

    private List<VotingCategoryResult> votingCategoryBeanList;
    private Context mContext;

    public VotingCategoryAdapter(Context context, List<VotingCategoryResult> moviesList) {
        this.mContext = context;
        this.votingCategoryBeanList = moviesList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View summaryView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.voting_category_view, parent, false);

        return new MyViewHolder(summaryView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        VotingCategoryResult categoryBean = votingCategoryBeanList.get(position);
        holder.categoryTitle.setText(categoryBean.getName());

        // The full URL is the voting_category_imageurl_prefix resource joined directly to the
        // bean's image value, with no separator added.
        Picasso.with(mContext)
                .load(mContext.getString(R.string.voting_category_imageurl_prefix) + categoryBean.getImage())
                .into(holder.categoryImage);
    }


    @Override
    public int getItemCount() {
        return votingCategoryBeanList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView categoryTitle;
        public ImageView categoryImage;
        public MyViewHolder(View view) {
            super(view);
            categoryTitle = (TextView) view.findViewById(R.id.txt_category_title);
            categoryImage = (ImageView) view.findViewById(R.id.iv_category_image);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current position in the data, so the tap
                    // resolves to the bean bound there now, not the one bound when the holder was
                    // created.
                    VotingCategoryResult result = votingCategoryBeanList.get(getAdapterPosition());
                    mContext.startActivity(VotingListActivity.newIntent(mContext, result.getId()));

                    // The same screen-name string goes to analytics and to the log: a category
                    // named Food yields "MIA Food Category Screen".
                    AppUtlity.analyticsScreenName(mContext,
                            "MIA " + result.getName() + " Category Screen");
                    Log.v("Analytics  .... ", "MIA " + result.getName() + " Category Screen");
                }
            });
        }

    }
}
