/*
 * Shows the YouTube links held by Controller as a vertical list and opens a tapped link in
 * whichever app handles its URL. onCreateView binds the views, wires the back button, builds the
 * adapter and then fills it, in that order because each step uses fields the previous one set.
 */
package su.priritia.linguacloud.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.view.Button;
import su.priritia.linguacloud.view.YoutubeVideoItemView;

public class VideoClipsFragment extends BaseFragment {

	private static final String TAG = "VideoClipsFragment";

	private RecyclerView rvClips;

	private Button btBack;

	private ItemsAdapter<Link, YoutubeVideoItemView> youtubeVideosAdapter;

	@Override
	protected Fragments getFragmentType() {
		return Fragments.VIDEOCLIPS;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_videoclips, container, false);
		setViews(view);
		setListeners();
		initList();
		setContent();
		return view;
	}



	private void setViews(View view){
		btBack = (Button) view.findViewById(R.id.btBack);
		rvClips = (RecyclerView) view.findViewById(R.id.rvClips);
	}

	private void setListeners(){
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Leaves through the activity's own back handling rather than switching fragments
				// directly.
				getActivity().onBackPressed();
			}
		});
	}

	private void initList() {

		// Every row gets the same item view whatever the viewType.
		youtubeVideosAdapter = new ItemsAdapter<Link, YoutubeVideoItemView>() {

			@Override
			protected YoutubeVideoItemView getCustomView(Context context, int viewType) {
				return new YoutubeVideoItemView(context);
			}
		};

		rvClips.setAdapter(youtubeVideosAdapter);
		rvClips.setLayoutManager(new LinearLayoutManager(getActivity()));
		// Each tap builds an ACTION_VIEW intent from the link's URL and lets the system choose the
		// app that opens it.
		youtubeVideosAdapter.setItemClickListener(new ICommand<Link>() {

			@Override
			public void exec(Link link) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl()));
				startActivity(i);
			}
		});
	}

	private void setContent() {
		// Items are loaded once per view creation, after initList has created the adapter.
		List<Link> listLinks = Controller.getInstance().getYoutubeLinks();
		youtubeVideosAdapter.setItems(listLinks);
	}

}
