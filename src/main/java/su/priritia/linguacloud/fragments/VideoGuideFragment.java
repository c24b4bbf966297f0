/*
 * Shows a fixed guide of tutorial videos grouped under three headings and opens a tapped video's
 * URL with an ACTION_VIEW intent. initList creates the adapter with its click handler, attaches it
 * to the recycler view and then fills it through getData and setData. Each section's entries are
 * built by their own method. Every entry gets a thumbnail URL that makeThumbnail derives from its
 * video URL. Header and video entries share the VideoGuideItem type and are told apart by
 * getItemType.
 */
package su.priritia.linguacloud.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.VideoGuideAdapter;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.SearchResult;
import su.priritia.linguacloud.model.VideoGuideHeader;
import su.priritia.linguacloud.model.VideoGuideItem;
import su.priritia.linguacloud.test.VideoGuideData;
import su.priritia.linguacloud.view.ToolbarView;

public class VideoGuideFragment extends BaseFragment {

	private RecyclerView recyclerView;
	private VideoGuideAdapter adapter;

	private ToolbarView toolbar;

	@Override
	protected Fragments getFragmentType() {
		return Fragments.VIDEO_GUIDE;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_guide, container, false);
		setViews(view);
		setListeners();
		setToolbar();
		initList();
		return view;
	}

	private void setTestData() {
	}

	private void setListeners() {

	}

	/**
	 * The click handler is set and the adapter attached before getData fills it, so the rows
	 * arrive already clickable.
	 */
	private void initList() {
		adapter = new VideoGuideAdapter();
		adapter.setItemClickListener(new ICommand<VideoGuideItem>() {
			@Override
			public void exec(VideoGuideItem item) {

				// Headers sit in the same list, so only entries reporting VIDEO_ITEM react to
				// taps. The cast holds because VideoGuideData2 is the only video type added in
				// setData.
				if(item.getItemType() == Consts.ItemType.VIDEO_ITEM){
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(((VideoGuideData2)item).url));
					startActivity(i);
				}

			}
		});
		recyclerView.setAdapter(adapter);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(linearLayoutManager);

		getData();

	}

	/**
	 * Only forwards to setData; the entries are built locally, so there is no loading step.
	 */
	private void getData() {
		setData();
	}

	private void setData() {

		// Builds 17 rows in display order: a header and the 8 my-lists videos, then a header and 3
		// student videos, then a header and 3 teacher videos.
		List<VideoGuideItem> items = new ArrayList<>();

		items.add(new VideoGuideHeader(getString(R.string.my_lists)));
		items.addAll(makeMyListsVideos());

		items.add(new VideoGuideHeader(getString(R.string.student)));
		items.addAll(makeStudentVideos());

		items.add(new VideoGuideHeader(getString(R.string.teacher2)));
		items.addAll(makeTeacherVideos());
		adapter.setItems(items);

	}

	private List<VideoGuideItem> makeTeacherVideos() {
		List<VideoGuideItem> items = new ArrayList<>();

		// The variable is reassigned with a new instance before each add, so every list entry is a
		// distinct object.
		VideoGuideData2 vgd = new VideoGuideData2();
		vgd.url = "https://youtu.be/Y-qJThcD5QY";
		vgd.image = makeThumbnail(vgd.url, Consts.YoutubeQuality.HQ);
		vgd.title = "Как создать учебную группу и пригласить в неё учеников";
		items.add(vgd);

		vgd = new VideoGuideData2();
		vgd.url = "https://youtu.be/GsTInQfD_Vg";
		vgd.image = makeThumbnail(vgd.url, Consts.YoutubeQuality.HQ);
		vgd.title = "Как задавать ученикам списки для изучения и ставить цели";
		items.add(vgd);

		vgd = new VideoGuideData2();
		vgd.url = "https://youtu.be/cmz9dBQWLks";
		vgd.image = makeThumbnail(vgd.url, Consts.YoutubeQuality.HQ);
		vgd.title = "Как создавать чемпионаты группы";
		items.add(vgd);

		return items;

	}

	/**
	 * Takes whatever follows the last slash as the video id and appends the quality suffix from
	 * the enum. For a URL ending in /Y-qJThcD5QY the id is Y-qJThcD5QY, and the result is the
	 * YouTube image host path for that id plus q.getQ(). Pattern.quote makes the slash match
	 * literally. A trailing slash is dropped by split, so the segment before it is used instead.
	 */
	private String makeThumbnail(final String url, Consts.YoutubeQuality q) {
		String[] arr = url.split(Pattern.quote("/"));
		String id = arr[arr.length - 1];
		String converted = "http://img.youtube.com/vi/" + id + "/" + q.getQ();
		return converted;
	}

	private List<VideoGuideItem> makeStudentVideos() {

		List<VideoGuideItem> items = new ArrayList<>();

		VideoGuideData2 vgd = new VideoGuideData2();
		vgd.url = "https://youtu.be/T9O8pCl5vz0";
		vgd.image = makeThumbnail(vgd.url, Consts.YoutubeQuality.HQ);
		vgd.title = "Как записаться в учебную группу";
		items.add(vgd);

		vgd = new VideoGuideData2();
		vgd.url = "https://youtu.be/dEXiUqW7znY";
		vgd.image = makeThumbnail(vgd.url, Consts.YoutubeQuality.HQ);
		vgd.title = "Как изучать слова в учебнои\u0306 группе";
		items.add(vgd);

		vgd = new VideoGuideData2();
		vgd.url = "https://youtu.be/STKhqcAsJ2c";
		vgd.image = makeThumbnail(vgd.url, Consts.YoutubeQuality.HQ);
		vgd.title = "Как участвовать в чемпионатах группы";
		items.add(vgd);

		return items;
	}

	private List<VideoGuideItem> makeMyListsVideos() {

		List<VideoGuideItem> items = new ArrayList<>();

		VideoGuideData2 vgd = new VideoGuideData2();
		vgd.url = "https://youtu.be/x9vb2zcjIGg";
		vgd.image = makeThumbnail(vgd.url, Consts.YoutubeQuality.HQ);
		vgd.title = "Как изучать слова в приложении";
		items.add(vgd);


		vgd = new VideoGuideData2();
		vgd.url = "https://youtu.be/gM9cdHhwewI";
		vgd.image = makeThumbnail(vgd.url, Consts.YoutubeQuality.HQ);
		vgd.title = "Как быстро убрать лишние (известные) слова из списка";
		items.add(vgd);

		vgd = new VideoGuideData2();
		vgd.url = "https://youtu.be/9colyG3fegs";
		vgd.image = makeThumbnail(vgd.url, Consts.YoutubeQuality.HQ);
		vgd.title = "Какие имеются готовые списки и программы обучения";
		items.add(vgd);

		vgd = new VideoGuideData2();
		vgd.url = "https://youtu.be/n5wHBzZfHsE";
		vgd.image = makeThumbnail(vgd.url, Consts.YoutubeQuality.HQ);
		vgd.title = "Как создавать собственные списки слов";
		items.add(vgd);

		vgd = new VideoGuideData2();
		vgd.url = "https://youtu.be/lt9Ns7v3ryw";
		vgd.image = makeThumbnail(vgd.url, Consts.YoutubeQuality.HQ);
		vgd.title = "Как импортировать все уникальные слова из текста";
		items.add(vgd);

		vgd = new VideoGuideData2();
		vgd.url = "https://youtu.be/itbmp3dS8W4";
		vgd.image = makeThumbnail(vgd.url, Consts.YoutubeQuality.HQ);
		vgd.title = "Как добавлять медиа-ссылки";
		items.add(vgd);

		vgd = new VideoGuideData2();
		vgd.url = "https://youtu.be/fDInCxUIzKw";
		vgd.image = makeThumbnail(vgd.url, Consts.YoutubeQuality.HQ);
		vgd.title = "Как загружать в приложение списки слов из файлов Excel";
		items.add(vgd);

		vgd = new VideoGuideData2();
		vgd.url = "https://youtu.be/obeEyqKEw5A";
		vgd.image = makeThumbnail(vgd.url, Consts.YoutubeQuality.HQ);
		vgd.title = "Что делать если пропал звук или вам не нравится произношение";
		items.add(vgd);

		return items;

	}

	private void setToolbar() {
		toolbar.setTitle(R.string.fragment_video_guide_title);
		toolbar.setBackListener(new ToolbarView.ToolbarListener() {
			@Override
			public void onClick() {
				// Back goes through the activity's own back handling instead of switching to a
				// named fragment.
				getActivity().onBackPressed();
			}
		});
	}

	private void setViews(View view) {
		toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
		recyclerView = (RecyclerView) view.findViewById(R.id.videoGuideRecyclerView);
	}

	/**
	 * Repeats the three sample strings count times, so a count of 2 gives 6 entries in the order
	 * 1, 2, 3, 1, 2, 3.
	 */
	private List<VideoGuideData> testData(int count) {

		List<VideoGuideData> list = new ArrayList<>();

		for (int i = 0; i < count; i++) {

			list.add(new VideoGuideData(getResources().getString(R.string.video_guide_1)));
			list.add(new VideoGuideData(getResources().getString(R.string.video_guide_2)));
			list.add(new VideoGuideData(getResources().getString(R.string.video_guide_3)));
		}

		return list;
	}

	/**
	 * A non-static inner class, so each instance keeps a reference to the fragment. Its url, image
	 * and title fields are inherited through SearchResult, and getItemType marks it as a video row
	 * for the adapter and the click handler.
	 */
	public class VideoGuideData2 extends SearchResult implements VideoGuideItem {

		@Override
		public Consts.ItemType getItemType() {
			return Consts.ItemType.VIDEO_ITEM;
		}


	}

}
