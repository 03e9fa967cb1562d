/*
 * Backs a list of game ads, one ad per row in vertical orientation and two per row otherwise,
 * checking AppInfo.isVertical on every call. In horizontal mode the row count is half the ad count
 * rounded up, and row n shows ads 2n and 2n+1, hiding or blanking the second half when there is no
 * partner. Each half loads its icon with rounded corners and the reward coin image through Glide,
 * shows name, reward count and a tip chosen by op type, and sends clicks to the
 * OnAdItemClickListener with the ad behind that half. Rows are recycled through ViewHolder tags.
 */
package link.enjoy.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import link.enjoy.utils.DensityUtil;

class AllGamesListAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference; getCount reads its size on each call.
     */
    private List<AdBean> ads;
    private Context context;
    private AdData adData;

    public AllGamesListAdapter(Context context, List<AdBean> ads, AdData data) {
        this.ads = ads;
        this.context = context;
        this.adData = data;
    }

    private OnAdItemClickListener listener;

    public interface OnAdItemClickListener {
        void onAdClick(AdBean ad);
    }

    public void setOnAdItemClickListener(OnAdItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Example: 5 ads give 5 rows vertically; horizontally they give 5/2+1 = 3 rows (ads 0-1,
        // 2-3, 4), and 4 ads give 2 rows.
        if (AppInfo.isVertical()) {
            return ads.size();
        } else {
            if (ads.size() < 1) {
                return 0;
            }
            if (ads.size() % 2 == 0) {
                return ads.size() / 2;
            } else {
                return ads.size() / 2 + 1;
            }
        }
    }

    @Override
    public Object getItem(int position) {
        // Indexes ads directly by row position, so in horizontal mode row n returns ad n, not the
        // first ad shown in that row.
        return ads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Maps row n to ad index 2n, e.g. row 2 to ad 4. Row 0 already maps to 0, so the position
        // > 0 test skips it; the upper bound limits this to rows getCount reports.
        if (!AppInfo.isVertical() && position > 0 && position <= getCount() - 1) {
            position = position + position;
        }
        // Final copy captured by the click listeners, which run later and cannot use the
        // reassigned position.
        final int itemPosition = position;

        ViewHolder holder;

        if (convertView == null) {

            // The layout and the ViewHolder's second-half views are both picked by orientation at
            // inflation, and a recycled view keeps them.
            convertView = View.inflate(context, AppInfo.isVertical() ? R.layout.enjoy_item_all_games_list : R.layout.enjoy_item_all_games_list_land, null);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Uses the first URL of the ad's icon source; the corner radius is 3 dp converted to
        // pixels for this screen.
        Glide.with(convertView).load(ads.get(position).getSrcMap().getIcon().getUrls().get(0)).apply(new RequestOptions().transform(new RoundedCorners(DensityUtil.dp2px(context, 3)))).into(holder.gameImage);
        Glide.with(convertView).load(adData.getRewardConfig().getRewardSrc()).into(holder.coinIcon);

        holder.coinQuantity.setText(String.valueOf(ads.get(itemPosition).getRewardNum()));
        holder.gameName.setText(ads.get(itemPosition).getName());
        // Op type "install" picks the install tip; any other value picks the pre-register tip.
        holder.gameDescription.setText(context.getString(ads.get(itemPosition).getAdOptype().equals("install")? R.string.install_type_tip : R.string.preregister_type_tip));
        holder.firstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick(ads.get(itemPosition));
                }
            }
        });

        if (!AppInfo.isVertical()) {
            Glide.with(convertView).load(adData.getRewardConfig().getRewardSrc()).into(holder.coinIconSecond);
            // With a single ad, the only row hides its second half and the divider with GONE, so
            // they take no space.
            if (ads.size() < 2) {
                holder.secondLayout.setVisibility(View.GONE);
                holder.lineView.setVisibility(View.GONE);
            } else {
                // cursor is the partner index 2n+1. For 5 ads, row 2 has cursor 5, past the end,
                // so the second half turns INVISIBLE and keeps its space in the layout.
                final int cursor = position + 1;
                if (cursor < ads.size()) {
                    holder.lineView.setVisibility(View.VISIBLE);
                    holder.secondLayout.setVisibility(View.VISIBLE);
                    // itemPosition + 1 equals cursor here, so the click reports the ad shown in
                    // this second half.
                    holder.secondLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAdClick(ads.get(itemPosition + 1));
                            }
                        }
                    });
                    Glide.with(convertView).load(ads.get(cursor).getSrcMap().getIcon().getUrls().get(0)).apply(new RequestOptions().transform(new RoundedCorners(DensityUtil.dp2px(context, 3)))).into(holder.gameImageSecond);
                    holder.coinQuantitySecond.setText(String.valueOf(ads.get(cursor).getRewardNum()));
                    holder.gameNameSecond.setText(ads.get(cursor).getName());
                    holder.gameDescriptionSecond.setText(context.getString(ads.get(cursor).getAdOptype().equals("install")? R.string.install_type_tip : R.string.preregister_type_tip));
                } else {
                    holder.secondLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
        return convertView;
    }

    /**
     * Caches each row's views so recycling skips findViewById; the second-half fields are looked
     * up only in horizontal mode and stay null in vertical mode.
     */
    static class ViewHolder {
        TextView coinQuantity;
        TextView gameDescription;
        TextView gameName;
        TextView multiplyText;
        Button downloadButton;
        ImageView gameImage;
        ImageView coinIcon;
        ImageView multiplyIcon;
        LinearLayout coinLayout;
        ViewGroup firstLayout;

        TextView coinQuantitySecond;
        TextView gameDescriptionSecond;
        TextView gameNameSecond;
        TextView multiplyTextSecond;
        Button downloadButtonSecond;
        ImageView gameImageSecond;
        ImageView coinIconSecond;
        ImageView multiplyIconSecond;
        LinearLayout coinLayoutSecond;
        LinearLayout secondLayout;

        View lineView;

        ViewHolder(View view) {
            this.downloadButton = view.findViewById(R.id.btn_download);
            this.coinQuantity = view.findViewById(R.id.tv_coin_quantity);
            this.coinIcon = view.findViewById(R.id.iv_coin);
            this.gameDescription = view.findViewById(R.id.tv_game_description);
            this.gameName = view.findViewById(R.id.tv_game_name);
            this.gameImage = view.findViewById(R.id.iv_game_pic);
            this.coinLayout = view.findViewById(R.id.ll_coin);
            this.multiplyIcon = view.findViewById(R.id.iv_multiply);
            this.multiplyText = view.findViewById(R.id.tv_multiply);
            this.firstLayout = view.findViewById(R.id.layout_first);
            if (!AppInfo.isVertical()) {
                this.secondLayout = view.findViewById(R.id.rl_second);
                this.downloadButtonSecond = view.findViewById(R.id.btn_download_second);
                this.coinQuantitySecond = view.findViewById(R.id.tv_coin_quantity_second);
                this.coinIconSecond = view.findViewById(R.id.iv_coin_second);
                this.gameDescriptionSecond = view.findViewById(R.id.tv_game_description_second);
                this.gameNameSecond = view.findViewById(R.id.tv_game_name_second);
                this.gameImageSecond = view.findViewById(R.id.iv_game_pic_second);
                this.coinLayoutSecond = view.findViewById(R.id.ll_coin_second);
                this.multiplyIconSecond = view.findViewById(R.id.iv_multiply_second);
                this.multiplyTextSecond = view.findViewById(R.id.tv_multiply_second);
                this.lineView = view.findViewById(R.id.view_line);
            }
        }
    }
}
