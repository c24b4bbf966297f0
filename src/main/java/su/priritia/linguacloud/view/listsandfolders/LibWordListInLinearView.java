/*
 * Renders a library word list as a full-width row with a cover, name, author line, pluralized word
 * count, rating and premium badge. The plain fields are bound immediately in setData. The badge
 * depends on two chained calls to the PremiumListsChecker taken from Controller and is shown or
 * hidden only inside their subscription callbacks. showPremium and hidePremium together control
 * the visibility of llPremium, tvPrice and ivCrown.
 */
package su.priritia.linguacloud.view.listsandfolders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.Unit;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.PremiumListsChecker;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.LibWordlist;
import su.priritia.linguacloud.network.LambdaObserver;
import su.priritia.linguacloud.network.SimpleObserver;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.LibListRatingView;

public class LibWordListInLinearView extends CustomListItemView<LibWordlist> {

	private View clRoot;
	private TextView tvName, tvAuthor, tvWordsCount;
	private LibListRatingView ratingView;
	private ImageView ivCover;
	private ImageView ivCrown;
	private LinearLayoutCompat llPremium;
	private TextView tvPrice;

	public LibWordListInLinearView(@NonNull Context aContext) {
		super(aContext);
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		));
	}

	@Override
	public void setOnClickListener(@Nullable OnClickListener aOnClickListener) {
		clRoot.setOnClickListener(aOnClickListener);
	}

	@Override
	protected void build(FrameLayout aRootView) {
		ivCover = aRootView.findViewById(R.id.ivCover);
		tvName = aRootView.findViewById(R.id.tvName);
		tvAuthor = aRootView.findViewById(R.id.tvAuthor);
		tvWordsCount = aRootView.findViewById(R.id.tvWordsCount);
		ratingView = aRootView.findViewById(R.id.ratingView);
		clRoot = aRootView.findViewById(R.id.clRoot);
		llPremium = aRootView.findViewById(R.id.llPremium);
		ivCrown = aRootView.findViewById(R.id.ivCrown);
		tvPrice = aRootView.findViewById(R.id.tvPrice);
	}

	@Override
	public void setData(LibWordlist wordList) {
		Utils.printItem(wordList);

		Utils.loadImage(getContext(), wordList.getImageUrl(), ivCover, R.drawable.cover_default);

		tvName.setText(wordList.name);
		// R.string.composed is a format string that is filled with the list author.
		tvAuthor.setText(String.format(getResources().getString(R.string.composed), wordList.listAuthor));
		tvWordsCount.setText(
				getResources().getQuantityString(R.plurals.words_plurals, wordList.wordsCount, wordList.wordsCount));

		ratingView.setRating(wordList.rating);

		PremiumListsChecker pc =  Controller.getInstance().getPremiumChecker();

		// When the first value of the check result is true, the price and the lists in that
		// purchase are fetched. When its second value is also true, null is passed as the price,
		// so the price label is hidden. Otherwise the whole badge is hidden, which also clears it
		// on a reused row.
		pc.checkPremiumById(getContext(), wordList.listId)
				.subscribe(new LambdaObserver<>(pPremiumBought -> {
							if(pPremiumBought.getFirst()) {
								pc.getPurchasePriceAndListInPurchase(getContext(), wordList.listId)
									.subscribe(new SimpleObserver<>(pair->{
										showPremium(pPremiumBought.getSecond() ? null : pair.getFirst(),true, pair.getSecond().size());
										// Each callback returns Unit.INSTANCE because it is a
										// Kotlin Unit-returning function.
										return Unit.INSTANCE;
									}));
							}else{
								hidePremium();
							}

							return Unit.INSTANCE;
						}
				));
	}

	/**
	 * A null price hides the label. With a price, more than one entry in the purchase selects the
	 * orange per-course text, and otherwise the blue single price is used: for example, a price of
	 * 299 with 3 courses uses price_d_rub_n_per_course.
	 */
	private void showPremium(@Nullable Integer aPrice, boolean aCrown, int coursesCount) {
		llPremium.setVisibility(VISIBLE);
		if(aPrice!=null){
			tvPrice.setVisibility(VISIBLE);
			if(coursesCount>1) {
				tvPrice.setBackgroundResource(R.drawable.shape_rect_r2_orange);
				tvPrice.setText(
						getResources().getString(R.string.price_d_rub_n_per_course, aPrice));
			}else{
				tvPrice.setBackgroundResource(R.drawable.shape_rect_r2_blue);
				tvPrice.setText(
						getResources().getString(R.string.price_d_rub, aPrice));
			}
		}else{
			tvPrice.setVisibility(GONE);
		}
		ivCrown.setVisibility(aCrown ? VISIBLE : GONE);
	}

	private void hidePremium() {
		llPremium.setVisibility(GONE);
		tvPrice.setVisibility(GONE);
		ivCrown.setVisibility(GONE);
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.view_lib_list_in_linear_2;
	}
}
