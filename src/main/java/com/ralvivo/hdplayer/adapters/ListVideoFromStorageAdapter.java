/*
 * Shows a list of videos as RecyclerView rows, each with a thumbnail and a title, and opens one in
 * PlayerActivity when it is tapped. onCreateViewHolder inflates a row and caches its views in the
 * holder. onBindViewHolder fills those views from the Video at that position and sets the tap
 * handler. The handler checks the URI and file name, builds a StreamInfo and passes it to the
 * player as a JSON string in an Intent extra.
 */
package com.ralvivo.hdplayer.adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ralvivo.hdplayer.PlayerActivity;
import com.ralvivo.hdplayer.R;
import com.ralvivo.hdplayer.constants.Constants;
import com.ralvivo.hdplayer.models.Person;
import com.ralvivo.hdplayer.models.StreamInfo;
import com.ralvivo.hdplayer.models.Video;

import java.util.ArrayList;
import java.util.List;

public class ListVideoFromStorageAdapter extends RecyclerView.Adapter<ListVideoFromStorageAdapter.ListVideoFromStorageViewHolder> {

    /**
     * Kept as the caller's own list, not a copy, so getItemCount and onBindViewHolder always read
     * its current contents.
     */
    private List<Video> mVideos;
    private Activity mActivity;

    public ListVideoFromStorageAdapter(Activity activity, List<Video> videos) {
        this.mActivity = activity;
        this.mVideos = videos;
    }

    @NonNull
    @Override
    public ListVideoFromStorageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because RecyclerView attaches rows itself. Passing the parent
        // still gives the row layout params that match the parent.
        View view = inflater.inflate(R.layout.video_adapter_item, viewGroup, false);
        return new ListVideoFromStorageAdapter.ListVideoFromStorageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListVideoFromStorageViewHolder holder, int position) {
        Video video = mVideos.get(position);

        // Rows are recycled, so the else branch must clear the image. Without it, a video with no
        // thumbnail would show the thumbnail of an earlier video bound to the same row.
        if (video.getThumb() != null) {
            holder.videoThumb.setImageBitmap(video.getThumb());
        } else {
            holder.videoThumb.setImageDrawable(null);
        }
        // The text is cleared to "" for the same recycling reason, so a stale title never stays on
        // a reused row.
        if (!TextUtils.isEmpty(video.getName())) {
            holder.videoName.setText(video.getTitle());
        } else {
            holder.videoName.setText("");
        }

        // Each bind sets a new listener that holds this position's Video, replacing any listener
        // left on a recycled row.
        holder.videoItem.setOnClickListener(v -> {
            // A video without a URI stops here with a toast, before any StreamInfo is built.
            if (video.getUri() == null) {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.invalid_video_url), Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the URI string and the name come from the Video. The other string arguments are
            // empty and both person lists are new and empty.
            StreamInfo streamInfo = new StreamInfo("", video.getUri().toString(), "", "",
                    video.getName(), new ArrayList<Person>(), new ArrayList<Person>());
            // The extension comes from a case-insensitive substring match on the name, not a
            // suffix check. "clip.mp4.part" counts as mp4, and m3u8 is tested first, so a name
            // holding both gets m3u8. Any other name, or none, shows a toast and nothing opens.
            if (String.valueOf(video.getName()).toLowerCase().contains(".m3u8")) {
                streamInfo.extension = "m3u8";
            } else if (String.valueOf(video.getName()).toLowerCase().contains(".mp4")) {
                streamInfo.extension = "mp4";
            } else {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.invalid_video_extension), Toast.LENGTH_SHORT).show();
                return;
            }
            // Marks the stream as local, since the URI points to device storage rather than a
            // network source.
            streamInfo.setLocalFile(true);
            Intent intent = new Intent(mActivity, PlayerActivity.class);
            // The StreamInfo crosses the activity boundary as a Gson JSON string stored under the
            // shared key from Constants.
            intent.putExtra(Constants.PLAYER_RECEIVE_EXTRA_DATA, new Gson().toJson(streamInfo));
            // Removes any value under the same key from the hosting activity's own intent before
            // the player is started.
            mActivity.getIntent().removeExtra(Constants.PLAYER_RECEIVE_EXTRA_DATA);
            mActivity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return mVideos.size();
    }

    /**
     * Looks up the three views once per inflated row, so binding never has to search the view tree
     * again.
     */
    public class ListVideoFromStorageViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout videoItem;
        public ImageView videoThumb;
        public TextView videoName;

        public ListVideoFromStorageViewHolder(@NonNull View itemView) {
            super(itemView);
            videoItem = itemView.findViewById(R.id.videoItem);
            videoThumb = itemView.findViewById(R.id.imageView);
            videoName = itemView.findViewById(R.id.textView);
        }
    }
}
